/*
 * Shows a header with queue text, a title and a grid of numbered attachment labels, and opens an
 * expanded popup over the content area when tapped. upData stores the item, fills the views and
 * records whether there are attachments. The title's line-count callback records how many lines
 * the title takes. Both values feed one check: with no attachments and a one-line title, the open
 * link is hidden and taps do nothing. onFixed restyles the header, and upDataState swaps
 * visibility with another header instance.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.blankj.utilcode.util.SizeUtils
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.bean.OnLineBean
import com.drarerix.numb.mythic.wouns.cus_views.xview.XGridLayout
import com.drarerix.numb.mythic.wouns.cus_views.xview.adapter.CommAdapter
import com.drarerix.numb.mythic.wouns.cus_views.xview.adapter.XQuickViewHolder
import com.drarerix.numb.mythic.wouns.utils.inflate

class OnLineMsgListHeaderTwo @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attr, defStyle) {
    /**
     * This init block must come before the property initializers below. Kotlin runs init blocks
     * and initializers in declaration order, so without the inflated layout the findViewById calls
     * would find nothing.
     */
    init {
        inflate(R.layout.mythic_on_line_msg_list_header_two, true)
    }

    private val headerRoot = findViewById<View>(R.id.headerRoot)
    private val mContentFra = findViewById<View>(R.id.mContentFra)
    private val mWaitingTxt = findViewById<TextView>(R.id.mWaitingTxt)
    private val openText = findViewById<TextView>(R.id.main_open_text)
    private val mExtraFra = findViewById<View>(R.id.main_extraFra)
    private val mExtra = findViewById<XGridLayout>(R.id.main_extra)
    private val mTitleTxt = findViewById<LineTextView>(R.id.mTitleTxt)
    private var info: OnLineBean? = null
    private var picEmpty: Boolean = false
    /**
     * Starts at 1, so until the title reports its line count, an item without attachments keeps
     * the open link hidden.
     */
    private var textViewLines: Int = 1

    init {
        // The line count can arrive after upData has run, so the visibility rule is applied again
        // here. For example, with picEmpty true and a count of 2, the open link is shown.
        mTitleTxt.setLineCountChange {
            textViewLines = it
            if (picEmpty && it <= 1) {
                openText.visibility = View.GONE

            } else {
                openText.visibility = View.VISIBLE

            }

        }
    }


    private val mExtraAdapter: CommAdapter<String> =
        object : CommAdapter<String>(context, R.layout.mythic_on_line_msg_list_header_two_sub) {
            // The item itself is unused. Each cell shows only a one-based number, so position 0 is
            // formatted with "1".
            override fun convert(holder: XQuickViewHolder?, item: String?, position: Int) {
                holder?.setText(
                    R.id.text,
                    Numb.getContext()
                        .getString(R.string.mythic_july_extra_file, (position + 1).toString())
                )
            }
        }

    init {
        mExtra.adapter = mExtraAdapter
        openText.setOnClickListener { doOpen() }
        mContentFra.setOnClickListener { doOpen() }
    }

    private fun doOpen() {
        // This is the same condition that hides the open link, so tapping the content frame does
        // nothing when nothing more would be shown.
        if (picEmpty && textViewLines <= 1) return
        showPop()
    }

    private fun showPop() {
        val pop = OnLineMsgListHeaderTwoPop(context)
        pop.setData(info)
        // The popup matches the content frame's width. That width is 0 if the frame has not been
        // laid out yet.
        val popupWindow = PopupWindow(pop, mContentFra.width, ViewGroup.LayoutParams.WRAP_CONTENT)
        pop.onClose = {
            popupWindow.dismiss()
        }
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        // On older Android versions, outside-touch dismissal depends on a background drawable; a
        // transparent one adds no visible background.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.animationStyle = android.R.style.Animation_Toast
        // Shift up by the content height so the popup covers the content area
        popupWindow.showAsDropDown(mContentFra, 0, -mContentFra.height, Gravity.TOP)
    }

    fun contentFraHeight(): Int {
        return mContentFra.height
    }

    /**
     * Hides the queue text and applies a black background with 16dp side padding. Nothing in this
     * class undoes this styling.
     */
    fun onFixed() {
        mWaitingTxt.visibility = View.GONE
        headerRoot.setBackgroundResource(R.color.mythic_black)
        val p = SizeUtils.dp2px(16F)
        headerRoot.setPadding(p, 0, p, 0)
    }


    fun upData(info: OnLineBean?) {
        this.info = info
        // The queue text is hidden only for a non-null item that reports it is not waiting. A null
        // item leaves its visibility unchanged.
        if (info?.onWaiting() == false) {
            mWaitingTxt.visibility = View.GONE
        }
        mWaitingTxt.text = info?.queueContent ?: ""
        mTitleTxt.text = info?.content ?: ""
        val rs = info?.mediaLs() ?: emptyList()
        mExtraAdapter.replaceAll(rs)
        // Caps the grid at the number of attachments.
        mExtra.maxItem = rs.size
        picEmpty = rs.isEmpty()
        if (picEmpty) {
            mExtraFra.visibility = View.GONE
        }
        if (picEmpty && textViewLines <= 1) {
            openText.visibility = View.GONE
        } else {
            openText.visibility = View.VISIBLE
        }

    }

    /**
     * Makes this header visible and the target invisible. It returns early only when the target is
     * already gone or invisible and this header is already visible, so repeated calls change
     * nothing.
     */
    fun upDataState(mHeaderTarget: OnLineMsgListHeaderTwo?) {
        val isHeader2GoneOrHided =
            mHeaderTarget?.visibility == View.GONE || mHeaderTarget?.visibility == View.INVISIBLE
        if (isHeader2GoneOrHided && visibility == View.VISIBLE) return
        mHeaderTarget?.visibility = View.INVISIBLE
        visibility = View.VISIBLE
    }
}
