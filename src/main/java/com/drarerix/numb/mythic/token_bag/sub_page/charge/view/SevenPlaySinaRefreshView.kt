/*
 * Header for tkrefreshlayout's pull-to-refresh: one centred text line that switches among four
 * string resources as the layout reports progress, and returns to the pulling text on reset.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.charge.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.drarerix.numb.mythic.R
import com.lcodecore.tkrefreshlayout.IHeaderView
import com.lcodecore.tkrefreshlayout.OnAnimEndListener

/**
 * Pull-to-refresh header: a line of text telling the pull state.
 */
class SevenPlaySinaRefreshView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IHeaderView {

    private val mText = TextView(context).apply {
        gravity = Gravity.CENTER
        setText(R.string.mythic_july_refresh_header_pulling)
    }

    init {
        addView(mText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun getView(): View = this

    override fun onPullingDown(fraction: Float, maxHeadHeight: Float, headHeight: Float) {
        // A fraction below 1 shows the pulling text and 1 or more shows the release text, so 0.6
        // gives pulling and 1.2 gives release.
        mText.setText(if (fraction < 1f) R.string.mythic_july_refresh_header_pulling else R.string.mythic_july_refresh_header_release)
    }

    override fun onPullReleasing(fraction: Float, maxHeadHeight: Float, headHeight: Float) {
        // Only a short pull changes the text while it springs back. At 1 or more, the release text
        // stays until startAnim.
        if (fraction < 1f) mText.setText(R.string.mythic_july_refresh_header_pulling)
    }

    override fun startAnim(maxHeadHeight: Float, headHeight: Float) {
        mText.setText(R.string.mythic_july_refresh_header_refreshing)
    }

    override fun onFinish(animEndListener: OnAnimEndListener?) {
        mText.setText(R.string.mythic_july_refresh_header_finish)
        // The listener is called at once, with no animation, so the layout learns straight away
        // that the header's finish step is over.
        animEndListener?.onAnimEnd()
    }

    override fun reset() {
        mText.setText(R.string.mythic_july_refresh_header_pulling)
    }
}
