package com.drarerix.numb.mythic.wouns.ui.activity;

import androidx.annotation.IdRes;
import androidx.appcompat.app.AppCompatActivity;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportActivityDelegate;

/**
 * Activity base of the SDK pages: the back key goes to the fragment on top first, and only when it
 * does not consume it to {@link #onBackPressedSupport()}.
 */
public class SupportActivity extends AppCompatActivity {
    private final SupportActivityDelegate mDelegate = new SupportActivityDelegate(this);

    public void loadRootFragment(@IdRes int containerId, ISupportFragment toFragment) {
        mDelegate.loadRootFragment(containerId, toFragment);
    }

    @SuppressWarnings("MissingSuperCall")
    @Override
    public void onBackPressed() {
        if (!mDelegate.dispatchBackPressed()) {
            onBackPressedSupport();
        }
    }

    /** Pops the fragment stack while it holds more than the root fragment, else finishes. */
    public void onBackPressedSupport() {
        mDelegate.onBackPressedSupport();
    }
}
