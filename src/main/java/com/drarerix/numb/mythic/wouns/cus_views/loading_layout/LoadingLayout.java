/*
 * Switches a FrameLayout between its inflated children and one of three state views. The children
 * present at inflate time are remembered as content. Each state view is inflated on first use,
 * added on top and reused, and show makes only one of content or a state visible. Empty and error
 * texts are stored and pushed into the state views whenever they are shown or changed.
 */
package com.drarerix.numb.mythic.wouns.cus_views.loading_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.drarerix.numb.mythic.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows either its XML children (content) or one of the loading / empty / error views in their
 * place. Starts on content. The error view's retry button runs the retry listener.
 */
public class LoadingLayout extends FrameLayout {
    /**
     * Filled once in onFinishInflate; views added later in code are neither content nor state, and
     * show leaves them alone.
     */
    private final List<View> mContentViews = new ArrayList<>();
    private int mLoadingLayoutId = R.layout.g_base_state_loading;
    private int mEmptyLayoutId = R.layout.g_base_state_empty;
    /**
     * Null until the first matching show call inflates them.
     */
    private View mLoadingView;
    private View mEmptyView;
    private View mErrorView;
    private String mEmptyText;
    private String mErrorText;
    private OnClickListener mRetryListener;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Default texts come from string resources; the setters replace them.
        mEmptyText = context.getString(R.string.g_base_no_msg);
        mErrorText = context.getString(R.string.g_base_state_error);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) mContentViews.add(getChildAt(i));
    }

    /** A custom layout for the loading state. */
    public void setLoading(@LayoutRes int layoutId) {
        // Dropping the inflated view makes the next showLoading inflate the new layout. If the
        // loading view was on screen, content stays hidden until another show call.
        if (mLoadingView != null) removeView(mLoadingView);
        mLoadingView = null;
        mLoadingLayoutId = layoutId;
    }

    /** A custom layout for the empty state; its g_state_empty_text (if any) gets the empty text. */
    public void setEmpty(@LayoutRes int layoutId) {
        if (mEmptyView != null) removeView(mEmptyView);
        mEmptyView = null;
        mEmptyLayoutId = layoutId;
    }

    public String getMEmptyText() {
        return mEmptyText;
    }

    public void setMEmptyText(String text) {
        mEmptyText = text;
        // An inflated empty view is updated at once; otherwise the text waits for showEmpty.
        if (mEmptyView != null) setText(mEmptyView, R.id.g_state_empty_text, text);
    }

    public void setEmptyText(String text) {
        setMEmptyText(text);
    }

    public String getMErrorText() {
        return mErrorText;
    }

    public void setMErrorText(String text) {
        mErrorText = text;
        if (mErrorView != null) setText(mErrorView, R.id.g_state_error_text, text);
    }

    public String getErrorText() {
        return getMErrorText();
    }

    public void setErrorText(String text) {
        setMErrorText(text);
    }

    public void setRetryListener(OnClickListener listener) {
        mRetryListener = listener;
    }

    public void setMRetryListener(OnClickListener listener) {
        setRetryListener(listener);
    }

    public void showContent() {
        show(null);
    }

    public void showLoading() {
        if (mLoadingView == null) mLoadingView = inflateState(mLoadingLayoutId);
        show(mLoadingView);
    }

    public void showEmpty() {
        if (mEmptyView == null) mEmptyView = inflateState(mEmptyLayoutId);
        // Applied again on each show, so text set while the view was hidden still appears.
        setText(mEmptyView, R.id.g_state_empty_text, mEmptyText);
        show(mEmptyView);
    }

    public void showError() {
        if (mErrorView == null) {
            // The error layout is fixed; only the loading and empty layouts can be replaced.
            mErrorView = inflateState(R.layout.g_base_state_error);
            mErrorView.findViewById(R.id.g_state_retry).setOnClickListener(v -> {
                // The listener is read on each click, so it may be set before or after the error
                // view exists.
                if (mRetryListener != null) mRetryListener.onClick(v);
            });
        }
        setText(mErrorView, R.id.g_state_error_text, mErrorText);
        show(mErrorView);
    }

    private View inflateState(@LayoutRes int layoutId) {
        // Inflating against this layout gives FrameLayout params; adding the view afterwards
        // places it above the content.
        View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        addView(view);
        return view;
    }

    private static void setText(View stateView, int id, String text) {
        TextView tv = stateView.findViewById(id);
        // A state layout without the text view is skipped.
        if (tv != null) tv.setText(text);
    }

    /** Shows the given state view (null = content) and hides everything else. */
    private void show(View state) {
        for (View v : mContentViews) v.setVisibility(state == null ? VISIBLE : GONE);
        for (View v : new View[]{mLoadingView, mEmptyView, mErrorView}) {
            if (v != null) v.setVisibility(v == state ? VISIBLE : GONE);
        }
    }
}
