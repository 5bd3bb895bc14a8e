/*
 * Base fragment for the Fragmentation library. It inflates the layout from getLayoutId and calls
 * onInitView once per instance. It runs lazyInit once, when the fragment is both visible and
 * resumed, whichever of the visibility and resume callbacks comes first. It applies the same
 * orientation-based AutoSize scaling as the activity. Back presses pop the child stack first and
 * are otherwise passed to the parent fragment, the activity, or a pop of this fragment. start is
 * routed through a parent NBaseFragment when there is one.
 */
package com.drarerix.numb.mythic.wouns.ui.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.wouns.context.NumbContext
import com.drarerix.numb.mythic.wouns.ui.activity.NBaseActivity
import com.drarerix.numb.mythic.wouns.ui.activity.SupportFragment
import com.drarerix.numb.mythic.wouns.utils.hideSysUI
import me.jessyan.autosize.internal.CustomAdapt
import me.yokeyword.fragmentation.ISupportFragment
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

abstract class NBaseFragment : SupportFragment(), CustomAdapt {
    /**
     * Stays true until a back press finds no parent fragment and an activity stack of at most one
     * entry; after that, back presses take the fallback branch and return true.
     */
    protected var mSuperBackPressedSupport = true
    private var isVisibleToUser = false // 是否用户可见
    /**
     * Set once a Fragmentation visibility callback arrives; from then on, onResume stops inferring
     * visibility from isHidden.
     */
    private var isCallUserVisibleHint = false
    protected var isLoaded = false  // 是否加载过
    protected var isCallResume = false // 是否执行过onResume()
    /**
     * These flags live on the instance, so a view rebuilt for a retained fragment does not get
     * onInitView again.
     */
    protected open var isInitView = false // 是否初始化view
    private fun hideSysUI() {
        _mActivity.hideSysUI();
    }

    /**
     *  目的为加载显示当前页面时，完成相关操作
     */
    protected open fun lazyInit() {

    }

    /**
     * Called from four callbacks, so the order does not matter. For example, onSupportVisible
     * first sets visible, then onResume sets isCallResume, and only the second call runs lazyInit.
     * Because isLoaded is never reset, lazyInit runs at most once per instance.
     */
    private fun judgeLazyInit() {
        if (!isLoaded) { // 未加载
            if (isVisibleToUser && isCallResume) { // 满足这2个条件时认为正常显示了
                lazyInit()
                isLoaded = true
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A clickable root consumes touches, so taps do not fall through to views of fragments
        // stacked below.
        view.isClickable = true
        // 只初始化1次
        if (!isInitView) {
            onInitView(view, savedInstanceState)
            isInitView = true
        }
    }

    /**
     * 初始化view
     * @param view
     * @param savedInstanceState
     */
    protected open fun onInitView(view: View, savedInstanceState: Bundle?) {

    }

    /**
     * Final, so subclasses only supply a layout id. The root is not attached here; the container
     * attaches it.
     */
    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            getLayoutId(),
            container, false
        )
    }

    /**
     * 布局资源id
     * @return
     */
    abstract fun getLayoutId(): Int

    /**
     * Since visibility is false here, this call can never start lazyInit; it only records that a
     * callback arrived.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        isVisibleToUser = false
        isCallUserVisibleHint = true
        judgeLazyInit()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        isVisibleToUser = true
        isCallUserVisibleHint = true
        judgeLazyInit()
    }

    /**
     * Does not set isCallUserVisibleHint, so onResume still derives visibility from isHidden
     * afterward.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        isVisibleToUser = !hidden
        judgeLazyInit()
    }

    override fun onResume() {
        super.onResume()
        hideSysUI()
        isCallResume = true
        if (!isCallUserVisibleHint) {
            // 未收到可见性回调时，按隐藏状态判断是否可见
            isVisibleToUser = !isHidden
        }
        judgeLazyInit()
    }

    /**
     * 设置适配的尺寸值，单位dp
     * 竖屏取设计高度，横屏取设计宽度
     */
    override fun getSizeInDp(): Float {
        var sizeInDp = 1.0f;
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            sizeInDp = (NumbContext.getContext().resources.getInteger(R.integer.g_base_screen_height)).toFloat()
        } else {
            sizeInDp = (NumbContext.getContext().resources.getInteger(R.integer.g_base_screen_width)).toFloat()
        }
        return sizeInDp;
    }

    /**
     * 是否以宽度为基准进行适配
     * 竖屏以高度为基准，横屏以宽度为基准
     */
    override fun isBaseOnWidth(): Boolean {
        var isbase = false;
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isbase = false
        } else {
            isbase = true
        }
        return isbase
    }

    /**
     * 处理返回键逻辑
     * 子回退栈多于1个时先出栈子Fragment，
     * 否则交给父Fragment处理，没有父Fragment时交给activity或直接出栈
     */
    override fun onBackPressedSupport(): Boolean {
        // Example: with two child entries, popChild runs and the method returns true. With one
        // child entry and two activity entries, the parent fragment or the activity decides, and
        // the flag stays set.
        val childFragmentManager = childFragmentManager
        val fragmentManager = _mActivity.supportFragmentManager
        val activityStackCount = fragmentManager.backStackEntryCount
        val childCnt = childFragmentManager.backStackEntryCount
        if (mSuperBackPressedSupport) { // 默认为true, false后不再使用
            if (childCnt > 1) { // 子 > 1 ，最少要给剩1个
                popChild()
                return mSuperBackPressedSupport
            } else {
                // This branch and the one below differ only in the else case, where the flag is
                // cleared when the activity stack has at most one entry.
                if (activityStackCount > 1) {
                    // 当外部的activity返回回退有多个,优先先出栈父类的回退
                    val parentFragment = parentFragment
                    return if (parentFragment is ISupportFragment) {
                        parentFragment.onBackPressedSupport()
                    } else {
                        val activity = _mActivity
                        if (activity is NBaseActivity) {
                            activity.onBackPressedSupport()
                        } else {
                            pop()
                        }
                        mSuperBackPressedSupport
                    }
                } else {
                    // 子 <= 1
                    val parentFragment = parentFragment
                    return if (parentFragment is ISupportFragment) {
                        parentFragment.onBackPressedSupport()
                    } else {
                        val activity = _mActivity
                        if (activity is NBaseActivity) {
                            activity.onBackPressedSupport()
                        } else {
                            pop()
                        }
                        // Returns false after the activity has handled the press or this fragment
                        // has been popped.
                        mSuperBackPressedSupport = false
                        mSuperBackPressedSupport
                    }
                }
            }
        } else {
            // 已经被标记不需要再栈回退
            // 有父Fragment则交给父Fragment处理，否则交给activity或直接出栈
            val parentFragment = parentFragment
            return if (parentFragment is ISupportFragment) {
                parentFragment.onBackPressedSupport()
            } else {
                val activity = _mActivity
                if (activity is NBaseActivity) {
                    activity.onBackPressedSupport()
                } else {
                    pop()
                }
                // Once the flag is cleared, this path always reports the press as handled.
                true
            }
        }
    }

    //fragment 切换动画设置
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        // Every fragment gets the default horizontal enter and exit animation.
        return DefaultHorizontalAnimator()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // Glide is reached through NumbContext's context rather than through this fragment.
        Glide.with(NumbContext.getContext()).onLowMemory()
    }

    /**
     * 有父Fragment时由父Fragment启动
     * @param toFragment        启动fragment
     */
    override fun start(toFragment: ISupportFragment?) {
        // Through nested NBaseFragments, the call climbs to the topmost NBaseFragment ancestor, so
        // toFragment starts at that level and not inside a child stack.
        val parent = parentFragment
        if (parent is NBaseFragment) {
            parent.start(toFragment)
        } else {
            super.start(toFragment)
        }
    }
}
