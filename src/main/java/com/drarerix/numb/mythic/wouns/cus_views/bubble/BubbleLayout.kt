/*
 * Gives a chat bubble container a rounded 8 dp background and 8 dp padding by default, each only
 * where the layout set none.
 */
package com.drarerix.numb.mythic.wouns.cus_views.bubble

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SizeUtils
import com.drarerix.numb.mythic.R

/**
 * Chat bubble container: its children on a rounded bubble, unless the layout gives it its own
 * background.
 */
class BubbleLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    init {
        // A background from XML or a style wins.
        if (background == null) {
            background = GradientDrawable().apply {
                cornerRadius = SizeUtils.dp2px(8f).toFloat()
                setColor(ContextCompat.getColor(context, R.color.g_base_bubble_bg))
            }
        }
        // Padding counts as unset only when all four sides are zero, so one explicit side keeps
        // every side as given.
        if (paddingLeft == 0 && paddingTop == 0 && paddingRight == 0 && paddingBottom == 0) {
            val p = SizeUtils.dp2px(8f)
            setPadding(p, p, p, p)
        }
    }
}
