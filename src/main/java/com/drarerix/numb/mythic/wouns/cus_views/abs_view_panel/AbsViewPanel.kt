/*
 * Base class for panels stacked in a shared parent. Each panel wraps its inflated layout in a
 * clickable ViewPanelView and adds that view to the parent, linking it to the panel view below.
 * Adding runs the enter helpers, and runs initView and lifecycle registration once. Removal either
 * peels off the top panel and calls onReViews on the one below, or walks the links down so the
 * bottom panel detaches itself.
 */
package com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.drarerix.numb.mythic.wouns.utils.goneAlphaAnimation
import com.drarerix.numb.mythic.wouns.utils.visibleAlphaAnimation

abstract class AbsViewPanel(val mContext: Context, protected val mParentView: ViewGroup) :
    ViewPanelProxy {
    protected var mContentView: ViewPanelView?

    private var mTag: String = ""

    init {
        this.mTag = this::class.java.simpleName

        // Clickable, so touches landing on the panel are consumed instead of reaching views
        // beneath it.
        mContentView = ViewPanelView(mContext).apply {
            isClickable = true
        }

        // getLayoutId runs during base construction, before subclass properties are initialized,
        // so it must not depend on them.
        val mLayoutId = getLayoutId()
        // The parent is used only to build layout params; the result then fills the wrapper.
        val inflate =
            LayoutInflater.from(mContext).inflate(mLayoutId, mParentView, false)
        mContentView?.addView(inflate, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }

    abstract fun getLayoutId(): Int

    abstract fun initView()

    open fun layoutParams(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
    }

    /**
     * Makes repeated addToParent calls run initView and addObserver once.
     */
    private var isInitView = false

    private fun addObserver() {
        if (mContext is AppCompatActivity) {
            mContext.lifecycle.addObserver(this)
        }
    }

    private fun removeObserver() {
        if (mContext is AppCompatActivity) {
            mContext.lifecycle.removeObserver(this)
        }
    }

    /**
     *  添加到最后
     */
    override fun addToParent(mProxy: ViewPanelProxy?) {
        // This overload adds the wrapper without checking for a parent, so calling it while
        // attached makes addView throw.
        mContentView?.mCurrentProxy = mProxy
        mContentView?.mProxy = this
        mContentView?.let {
            mParentView.addView(it, layoutParams())
        }

        enterInAnim(null)

        if (!isInitView) {
            initView()
            addObserver()
            isInitView = true
        }
    }

    /**
     * Records the view below for removeFromParent; the parent check lets an attached panel be
     * shown again without a second addView.
     */
    override fun addToParent(mPreView: ViewPanelView?) {
        mContentView?.mPreView = mPreView
        mContentView?.mCurrentProxy =this
        mContentView?.mProxy = this
        if (mContentView != null && mContentView?.parent == null) {
            val layoutParams = layoutParams()
            mContentView?.layoutParams = layoutParams
            mContentView?.let {
                mParentView.addView(it, layoutParams)
            }
        }
        enterInAnim(mPreView)

        if (!isInitView) {
            initView()
            addObserver()
            isInitView = true
        }
    }

    protected open fun enterInAnim(mPreView: ViewPanelView?) {
        mPreView?.apply {
            goneAlphaAnimation()
        }
        mContentView?.apply {
            visibleAlphaAnimation()
        }
    }

    protected open fun exitAnim() {
        mContentView?.mPreView?.apply {
            visibleAlphaAnimation()
        }
        mContentView?.apply {
            goneAlphaAnimation()
        }
    }

    /**
     * Clears only mCurrentProxy; mPreView and mProxy stay set.
     */
    protected open fun onRemove() {
        val parent = mContentView?.parent
        if (parent != null) {
            (parent as ViewGroup).removeView(mContentView)
        }
        mContentView?.mCurrentProxy = null
    }

    override fun onReViews() {
        super.onReViews()
    }

    /**
     *  销毁下面布局 并销毁当前布局
     */
    override fun removeAllFromParent() {
        removeObserver()
        // Example: A is added with no previous view, and B is added over A's view.
        // B.removeAllFromParent reaches A's view, whose proxy is A, so A removes itself, and then
        // B clears its proxy.
        if (mContentView?.mPreView != null) {
            mContentView?.mPreView?.mCurrentProxy?.run {
                removeAllFromParent()
            }
            mContentView?.mCurrentProxy = null
            return
        }
        // A panel added with no previous view is its own proxy, so it removes itself rather than
        // calling this method again.
        mContentView?.mCurrentProxy?.run {
            if (this === this@AbsViewPanel) onRemove() else removeAllFromParent()
        }
    }

    /**
     *  销毁当前布局并 唤起下层布局
     */
    override fun removeFromParent() {
        removeObserver()
        // With no panel below, there is nothing to reveal, so removal goes through the current
        // proxy.
        if (mContentView?.mPreView == null) {
            //不需要释放上一层 并销毁当前的
            mContentView?.mCurrentProxy?.run {
                removeAllFromParent()
            }
            mContentView?.mCurrentProxy = null
            return
        }

        // The helpers swap visibility first, then the panel below gets onReViews, then this
        // wrapper is detached.
        exitAnim()
        //销毁当前的view 显示上个层的proxy
        mContentView?.mPreView?.mProxy?.run {
            onReViews()
        }
        onRemove()
    }

    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        super.onStateChanged(owner, event)
    }

}
