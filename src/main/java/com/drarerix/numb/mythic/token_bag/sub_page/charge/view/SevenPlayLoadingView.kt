/*
 * Footer for tkrefreshlayout's load-more: a centred spinner that appears when the layout calls
 * startAnim and hides again on onFinish or reset. The pull callbacks do nothing, so the footer
 * stays blank while the user drags.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.charge.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.lcodecore.tkrefreshlayout.IBottomView

/**
 * Load-more footer: a spinner that turns while more rows load.
 */
class SevenPlayLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IBottomView {

    /**
     * Starts hidden so the footer is empty before the first load.
     */
    private val mProgress = ProgressBar(context).apply { visibility = View.GONE }

    init {
        addView(mProgress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    /**
     * The layout receives this frame, with the spinner inside, as the footer.
     */
    override fun getView(): View = this

    override fun onPullingUp(fraction: Float, maxBottomHeight: Float, bottomHeight: Float) {
    }

    override fun startAnim(maxBottomHeight: Float, bottomHeight: Float) {
        mProgress.visibility = View.VISIBLE
    }

    override fun onPullReleasing(fraction: Float, maxBottomHeight: Float, bottomHeight: Float) {
    }

    override fun onFinish() {
        mProgress.visibility = View.GONE
    }

    override fun reset() {
        mProgress.visibility = View.GONE
    }
}
