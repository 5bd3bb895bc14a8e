/*
 * Builds a fragment on the fragmentation library's SupportFragmentDelegate. Each lifecycle
 * override calls super first and then forwards to the delegate. Navigation calls such as start,
 * pop and loadRootFragment are passed straight through. The visibility, lazy-init and back-key
 * hooks are empty or return defaults for subclasses to override.
 */
package com.drarerix.numb.mythic.wouns.ui.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragmentDelegate;
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Fragment base of the SDK pages: start / pop on real back-stack entries and the
 * onSupportVisible / onSupportInvisible callbacks (resumed, shown, parent visible).
 */
public class SupportFragment extends Fragment implements ISupportFragment {
    /**
     * The delegate is created with the fragment, so it exists before any lifecycle callback
     * forwards to it.
     */
    private final SupportFragmentDelegate mDelegate = new SupportFragmentDelegate(this);
    /**
     * Null until onAttach.
     */
    protected FragmentActivity _mActivity;

    @Override
    public SupportFragmentDelegate getSupportDelegate() {
        return mDelegate;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // requireActivity throws IllegalStateException if the fragment has no activity.
        _mActivity = requireActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The delegate gets onCreate only after the framework's own onCreate has run.
        mDelegate.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        mDelegate.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mDelegate.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mDelegate.onHiddenChanged(hidden);
    }

    @Override
    public void onSupportVisible() {
    }

    @Override
    public void onSupportInvisible() {
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public boolean onBackPressedSupport() {
        // false means this fragment does not consume the back key.
        return false;
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        // New screens use the library's horizontal transition unless a subclass overrides this.
        return new DefaultHorizontalAnimator();
    }

    public void start(ISupportFragment toFragment) {
        mDelegate.start(toFragment);
    }

    public void startWithPop(ISupportFragment toFragment) {
        // Opens toFragment and pops this fragment.
        mDelegate.startWithPop(toFragment);
    }

    public void pop() {
        mDelegate.pop();
    }

    public void popChild() {
        mDelegate.popChild();
    }

    public void loadRootFragment(@IdRes int containerId, ISupportFragment toFragment) {
        mDelegate.loadRootFragment(containerId, toFragment);
    }

    protected void hideSoftInput() {
        mDelegate.hideSoftInput();
    }
}
