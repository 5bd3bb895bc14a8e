// Stand-in for TwinklingRefreshLayout: wraps one scrolling child; pulling it down at its top
// refreshes and pulling it up at its bottom loads more, with the header / bottom view shown in the
// gap until finishRefreshing() / finishLoadmore().
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {
    private final float mHeadHeight;
    private final float mMaxHeadHeight;
    private final float mBottomHeight;
    private final float mMaxBottomHeight;
    private final int mTouchSlop;
    private View mChild;
    private IHeaderView mHeaderView;
    private IBottomView mBottomView;
    private RefreshListenerAdapter mListener;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean isRefreshing;
    private boolean isLoadingMore;
    private float mDownY;
    private float mOffset;
    private int mPullMode; // 1 down, -1 up

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * In this stub attrs only reach FrameLayout and the heights below are fixed, while the real
     * TwinklingRefreshLayout also reads its tr_* attributes (head and bottom heights, enable
     * flags) from them.
     */
    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        mHeadHeight = 80 * density;
        mMaxHeadHeight = 120 * density;
        mBottomHeight = 60 * density;
        mMaxBottomHeight = 120 * density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mChild = getChildAt(0);
    }

    public void setHeaderView(IHeaderView headerView) {
        if (mHeaderView != null) removeView(mHeaderView.getView());
        mHeaderView = headerView;
        addView(headerView.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mHeadHeight, Gravity.TOP));
        applyOffset(mOffset);
    }

    public void setBottomView(IBottomView bottomView) {
        if (mBottomView != null) removeView(mBottomView.getView());
        mBottomView = bottomView;
        addView(bottomView.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) mBottomHeight, Gravity.BOTTOM));
        applyOffset(mOffset);
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        mListener = listener;
    }

    public boolean isEnableRefresh() {
        return enableRefresh;
    }

    public void setEnableRefresh(boolean enableRefresh) {
        this.enableRefresh = enableRefresh;
    }

    public boolean isEnableLoadmore() {
        return enableLoadmore;
    }

    public void setEnableLoadmore(boolean enableLoadmore) {
        this.enableLoadmore = enableLoadmore;
    }

    public void finishRefreshing() {
        if (!isRefreshing) return;
        isRefreshing = false;
        if (mHeaderView == null) {
            applyOffset(0);
            return;
        }
        mHeaderView.onFinish(() -> {
            // Here the content snaps back at once when the header's finish animation ends, while
            // the real layout animates the header and content back.
            applyOffset(0);
            mHeaderView.reset();
        });
    }

    public void finishLoadmore() {
        if (!isLoadingMore) return;
        isLoadingMore = false;
        if (mBottomView != null) mBottomView.onFinish();
        // Load-more likewise snaps the content back at once in this stub, unlike the real layout,
        // which animates it back.
        applyOffset(0);
        if (mBottomView != null) mBottomView.reset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mChild == null || isRefreshing || isLoadingMore) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPullMode = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (dy > mTouchSlop && enableRefresh && !mChild.canScrollVertically(-1)) mPullMode = 1;
                else if (dy < -mTouchSlop && enableLoadmore && !mChild.canScrollVertically(1)) mPullMode = -1;
                return mPullMode != 0;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mPullMode == 0) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - mDownY) / 2;
                if (mPullMode == 1) {
                    applyOffset(Math.max(0, Math.min(dy, mMaxHeadHeight)));
                    if (mHeaderView != null) mHeaderView.onPullingDown(mOffset / mHeadHeight, mMaxHeadHeight, mHeadHeight);
                } else {
                    applyOffset(Math.min(0, Math.max(dy, -mMaxBottomHeight)));
                    if (mBottomView != null) mBottomView.onPullingUp(-mOffset / mBottomHeight, mMaxBottomHeight, mBottomHeight);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPullMode == 1 && mHeaderView != null) mHeaderView.onPullReleasing(mOffset / mHeadHeight, mMaxHeadHeight, mHeadHeight);
                if (mPullMode == -1 && mBottomView != null) mBottomView.onPullReleasing(-mOffset / mBottomHeight, mMaxBottomHeight, mBottomHeight);
                if (mPullMode == 1 && mOffset >= mHeadHeight) {
                    isRefreshing = true;
                    applyOffset(mHeadHeight);
                    if (mHeaderView != null) mHeaderView.startAnim(mMaxHeadHeight, mHeadHeight);
                    if (mListener != null) mListener.onRefresh(this);
                } else if (mPullMode == -1 && -mOffset >= mBottomHeight) {
                    isLoadingMore = true;
                    applyOffset(-mBottomHeight);
                    if (mBottomView != null) mBottomView.startAnim(mMaxBottomHeight, mBottomHeight);
                    if (mListener != null) mListener.onLoadMore(this);
                } else {
                    applyOffset(0);
                }
                mPullMode = 0;
                return true;
        }
        return true;
    }

    /** Moves the content by offset (px, + down / - up) and slides the header / bottom view into the gap. */
    private void applyOffset(float offset) {
        mOffset = offset;
        if (mChild != null) mChild.setTranslationY(offset);
        if (mHeaderView != null) mHeaderView.getView().setTranslationY(offset - mHeadHeight);
        if (mBottomView != null) mBottomView.getView().setTranslationY(offset + mBottomHeight);
    }
}
