package com.drarerix.numb.mythic.wouns.cus_views.bottom_bar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A row of equally wide tabs, one selected. A tap on a tab (or setCurrentItem) selects it and
 * tells the listener; the first tab added starts selected.
 */
class BottomBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface OnTabSelectedListener {
        fun onTabSelected(position: Int, prePosition: Int)
        fun onTabUnselected(position: Int)
        fun onTabReselected(position: Int)
    }

    private val mTabs = mutableListOf<BottomBarTab>()
    private var mListener: OnTabSelectedListener? = null

    var currentItemPosition = 0
        private set

    init {
        orientation = HORIZONTAL
    }

    fun clears() {
        removeAllViews()
        mTabs.clear()
        currentItemPosition = 0
    }

    fun addItem(tab: BottomBarTab): BottomBar {
        val position = mTabs.size
        tab.setOnClickListener { setCurrentItem(position) }
        tab.isSelected = position == currentItemPosition
        addView(tab, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        mTabs.add(tab)
        return this
    }

    fun setOnTabSelectedListener(listener: OnTabSelectedListener?) {
        mListener = listener
    }

    fun setCurrentItem(position: Int) {
        if (position !in mTabs.indices) return
        val pre = currentItemPosition
        if (position == pre) {
            mListener?.onTabReselected(position)
            return
        }
        // The position is updated before the listener runs, so a listener that selects the same
        // tab again only gets a reselect.
        currentItemPosition = position
        mTabs.getOrNull(pre)?.isSelected = false
        mTabs[position].isSelected = true
        mListener?.onTabSelected(position, pre)
        mListener?.onTabUnselected(pre)
    }
}
