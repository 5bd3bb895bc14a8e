/*
 * Builds a tab as a vertical stack of icon and title whose colours follow the selected state, with
 * a small dot over the icon's corner for unread items. The icon and the dot share a wrap-content
 * FrameLayout, so the dot is placed relative to the icon rather than the whole tab.
 */
package com.drarerix.numb.mythic.wouns.cus_views.bottom_bar

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.SizeUtils
import com.drarerix.numb.mythic.R

/**
 * One BottomBar tab: icon over title, in the selected or normal colour, with a red unread dot at the
 * icon's top-right corner.
 */
class BottomBarTab(context: Context) : LinearLayout(context) {
    private val mIcon = ImageView(context)
    private val mTitle = TextView(context)
    private val mDot = View(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val iconSize = SizeUtils.dp2px(22f)
        val dotSize = SizeUtils.dp2px(7f)
        addView(FrameLayout(context).apply {
            addView(mIcon, FrameLayout.LayoutParams(iconSize, iconSize))
            // The 7 dp dot sits at the frame's top-right corner over the 22 dp icon; the frame
            // takes its size from the icon because the dot is smaller.
            addView(mDot, FrameLayout.LayoutParams(dotSize, dotSize, Gravity.END or Gravity.TOP))
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        mDot.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(ContextCompat.getColor(context, R.color.g_base_badge_red))
        }
        // GONE, so a hidden dot takes no space.
        mDot.visibility = View.GONE
        mTitle.textSize = 11f
        mTitle.gravity = Gravity.CENTER
        addView(mTitle, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // Runs the override once so the normal colour is applied from the start.
        isSelected = false
    }

    fun setIconRes(@DrawableRes iconRes: Int): BottomBarTab {
        mIcon.setImageResource(iconRes)
        return this
    }

    fun setTitleRes(@StringRes titleRes: Int): BottomBarTab {
        mTitle.setText(titleRes)
        return this
    }

    fun setUnreadCountVisible(visible: Boolean) {
        mDot.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        // Icon and title get the same colour, the icon through a colour filter that tints it.
        val color = ContextCompat.getColor(context, if (selected) R.color.g_base_tab_selected else R.color.g_base_tab_normal)
        mIcon.setColorFilter(color)
        mTitle.setTextColor(color)
    }
}
