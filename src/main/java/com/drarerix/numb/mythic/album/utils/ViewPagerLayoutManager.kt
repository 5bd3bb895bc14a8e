/*
 * Lays out items in a line and, through a PagerSnapHelper, settles on one item per page. When the
 * RecyclerView attaches, it binds the snap helper and registers a child attach listener. That
 * listener reports the first laid-out child once, and reports each child that leaves the window
 * along with the direction of the latest scroll. When scrolling stops, the snapped view's position
 * is reported as the selected page, together with whether it is the last one.
 */
package com.drarerix.numb.mythic.album.utils

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * 一次滑动一页的 LayoutManager：首页摆好时 onInitComplete，停稳时 onPageSelected，页离开时 onPageRelease
 */
class ViewPagerLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    private val mPagerSnapHelper = PagerSnapHelper()
    private var mOnViewPagerListener: OnViewPagerListener? = null
    private var isInitComplete = false

    /**最近一次滑动的方向，>= 0 为向后*/
    private var mDrift = 0

    private val mChildAttachStateChangeListener = object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View) {
            // isInitComplete is never reset, so onInitComplete fires once per manager even across
            // detach and reattach.
            if (!isInitComplete && childCount >= 1) {
                isInitComplete = true
                mOnViewPagerListener?.onInitComplete()
            }
        }

        override fun onChildViewDetachedFromWindow(view: View) {
            // The direction comes from the last scroll delta: dx 30 gives true (forward), -30
            // gives false. Before any scroll the delta is 0, which counts as forward.
            mOnViewPagerListener?.onPageRelease(mDrift >= 0, getPosition(view))
        }
    }

    fun setOnViewPagerListener(listener: OnViewPagerListener) {
        mOnViewPagerListener = listener
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        // Binding here gives findSnapView a RecyclerView to measure against once scrolling
        // settles.
        mPagerSnapHelper.attachToRecyclerView(view)
        view.addOnChildAttachStateChangeListener(mChildAttachStateChangeListener)
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        super.onDetachedFromWindow(view, recycler)
        // Removed on detach so the next attach does not register the listener a second time.
        view.removeOnChildAttachStateChangeListener(mChildAttachStateChangeListener)
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // With no child to snap to, for example an empty list, nothing is reported.
            val snapView = mPagerSnapHelper.findSnapView(this) ?: return
            val position = getPosition(snapView)
            // With 5 items, position 4 is reported as the last page.
            mOnViewPagerListener?.onPageSelected(position, position == itemCount - 1)
        }
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        // Recorded before scrolling so that detach callbacks fired during this scroll already see
        // its direction.
        mDrift = dx
        return super.scrollHorizontallyBy(dx, recycler, state)
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        mDrift = dy
        return super.scrollVerticallyBy(dy, recycler, state)
    }
}
