// Stand-in for Fragmentation's DefaultHorizontalAnimator; the stand-in carries no anim resources, so pages switch without motion.
package me.yokeyword.fragmentation.anim;

public class DefaultHorizontalAnimator extends FragmentAnimator {
    public DefaultHorizontalAnimator() {
        super(0, 0, 0, 0);
    }
}
