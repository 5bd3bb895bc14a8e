// Stand-in for Fragmentation's SupportFragmentDelegate: start / pop / root loading on real fragment
// transactions and the visible / invisible callbacks of one ISupportFragment.
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportFragmentDelegate {
    private final ISupportFragment mSupport;
    private final Fragment mFragment;
    private boolean mIsSupportVisible;
    private boolean mIsFirstVisible = true;
    private Bundle mSaveInstanceState;

    public SupportFragmentDelegate(ISupportFragment support) {
        mSupport = support;
        mFragment = (Fragment) support;
    }

    /** A fragment created again (removed, then added back) builds a new view: its lazy init runs again. */
    public void onCreate(Bundle savedInstanceState) {
        mSaveInstanceState = savedInstanceState;
        mIsFirstVisible = true;
    }

    /** Adds to onto the container this fragment lives in, hides this one, and records a back-stack entry. */
    public void start(ISupportFragment to) {
        FragmentManager fm = mFragment.getParentFragmentManager();
        FragmentTransaction ft = transaction(fm, to, mFragment.getId());
        ft.hide(mFragment);
        ft.addToBackStack(to.getClass().getName()).commitAllowingStateLoss();
    }

    /** Pops this fragment's own entry first, then starts to on the same container. */
    public void startWithPop(ISupportFragment to) {
        FragmentManager fm = mFragment.getParentFragmentManager();
        int containerId = mFragment.getId();
        fm.popBackStackImmediate();
        FragmentTransaction ft = transaction(fm, to, containerId);
        for (Fragment f : fm.getFragments()) {
            if (f.getId() == containerId && !f.isHidden() && f != to) ft.hide(f);
        }
        ft.addToBackStack(to.getClass().getName()).commitAllowingStateLoss();
    }

    private static FragmentTransaction transaction(FragmentManager fm, ISupportFragment to, int containerId) {
        FragmentAnimator a = to.onCreateFragmentAnimator();
        FragmentTransaction ft = fm.beginTransaction();
        if (a != null) ft.setCustomAnimations(a.getEnter(), a.getExit(), a.getPopEnter(), a.getPopExit());
        return ft.add(containerId, (Fragment) to, to.getClass().getName());
    }

    public void pop() {
        mFragment.getParentFragmentManager().popBackStack();
    }

    public void popChild() {
        mFragment.getChildFragmentManager().popBackStack();
    }

    /** The first fragment of a child container; it is a back-stack entry too, so a child stack of one means "root only". */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        String tag = toFragment.getClass().getName();
        mFragment.getChildFragmentManager().beginTransaction()
                .add(containerId, (Fragment) toFragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    public void hideSoftInput() {
        Activity activity = mFragment.getActivity();
        if (activity == null) return;
        View view = activity.getCurrentFocus();
        if (view == null) view = mFragment.getView();
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public boolean isSupportVisible() {
        return mIsSupportVisible;
    }

    // ---- visibility: resumed, not hidden, and the parent ISupportFragment (if any) visible ----

    public void onResume() {
        if (!mIsSupportVisible && isParentVisible() && !mFragment.isHidden()) dispatchSupportVisible(true);
    }

    public void onPause() {
        if (mIsSupportVisible) dispatchSupportVisible(false);
    }

    public void onHiddenChanged(boolean hidden) {
        if (!mFragment.isResumed()) return;
        if (hidden) {
            if (mIsSupportVisible) dispatchSupportVisible(false);
        } else if (!mIsSupportVisible && isParentVisible()) {
            dispatchSupportVisible(true);
        }
    }

    private boolean isParentVisible() {
        Fragment parent = mFragment.getParentFragment();
        return !(parent instanceof ISupportFragment)
                || ((ISupportFragment) parent).getSupportDelegate().isSupportVisible();
    }

    private void dispatchSupportVisible(boolean visible) {
        mIsSupportVisible = visible;
        if (visible) {
            mSupport.onSupportVisible();
            if (mIsFirstVisible) {
                mIsFirstVisible = false;
                mSupport.onLazyInitView(mSaveInstanceState);
            }
        } else {
            mSupport.onSupportInvisible();
        }
        if (!mFragment.isAdded()) return;
        for (Fragment child : mFragment.getChildFragmentManager().getFragments()) {
            if (!(child instanceof ISupportFragment) || child.isHidden() || !child.isResumed()) continue;
            SupportFragmentDelegate d = ((ISupportFragment) child).getSupportDelegate();
            if (d.mIsSupportVisible != visible) d.dispatchSupportVisible(visible);
        }
    }
}
