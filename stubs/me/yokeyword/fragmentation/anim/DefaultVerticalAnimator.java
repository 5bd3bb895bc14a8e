// Stand-in for Fragmentation's DefaultVerticalAnimator; the stand-in carries no anim resources, so pages switch without motion.
package me.yokeyword.fragmentation.anim;

public class DefaultVerticalAnimator extends FragmentAnimator {
    public DefaultVerticalAnimator() {
        super(0, 0, 0, 0);
    }
}
