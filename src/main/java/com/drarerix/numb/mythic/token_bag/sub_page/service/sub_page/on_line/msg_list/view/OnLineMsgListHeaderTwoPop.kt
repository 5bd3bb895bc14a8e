/*
 * Builds the expanded popup content: the title, a grid of attachment images loaded from their
 * URLs, and a close link. setData fills the views from the item, and the grid has no item cap.
 * Tapping close only invokes onClose, which the owning header sets to dismiss its PopupWindow.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.bean.OnLineBean
import com.drarerix.numb.mythic.wouns.cus_views.xview.XGridLayout
import com.drarerix.numb.mythic.wouns.cus_views.xview.adapter.CommAdapter
import com.drarerix.numb.mythic.wouns.cus_views.xview.adapter.XQuickViewHolder
import com.drarerix.numb.mythic.wouns.utils.ImgLoaderCallback
import com.drarerix.numb.mythic.wouns.utils.inflate

class OnLineMsgListHeaderTwoPop @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attr, defStyle) {
    init {
        inflate(R.layout.mythic_on_line_msg_list_header_two_pop, true)
    }

    private val closeText = findViewById<TextView>(R.id.main_close_text)
    private val mExtraFra = findViewById<View>(R.id.main_extraFra)
    private val mExtra = findViewById<XGridLayout>(R.id.main_extra)
    private val mTitleTxt = findViewById<TextView>(R.id.mTitleTxt)
    /**
     * Set by the owner after construction; while it is null, tapping close does nothing.
     */
    var onClose: (() -> Unit)? = null

    private val mExtraAdapter: CommAdapter<String> =
        object : CommAdapter<String>(context, R.layout.mythic_on_line_msg_list_header_two_sub_pop) {
            override fun convert(holder: XQuickViewHolder?, item: String?, position: Int) {
                // A null URL becomes an empty string and surrounding whitespace is trimmed. Load
                // success and failure are only logged.
                holder?.setImgNet(R.id.mImag, item.orEmpty().trim(), object : ImgLoaderCallback {
                    override fun onSuccess() {
                        Log.d(TAG, "onSuccess: position$position")
                    }

                    override fun onError(e: Exception?) {
                        Log.d(TAG, "onError: ${e?.message}")
                    }
                })
            }
        }

    init {
        mExtra.adapter = mExtraAdapter
        // Int.MAX_VALUE removes the cap, so every attachment gets a cell.
        mExtra.maxItem = Int.MAX_VALUE
        closeText.setOnClickListener { doClose() }
    }


    private fun doClose() {
        onClose?.invoke()
    }

    companion object {
        private const val TAG = "OnLineMsgListHeaderTwoP"
    }

    fun setData(info: OnLineBean?) {
        mTitleTxt.text = info?.content ?: ""
        val rs = info?.mediaLs() ?: emptyList()
        mExtraAdapter.replaceAll(rs)
        // The attachment frame is hidden when the item has no media or is null.
        if (rs.isEmpty()) {
            mExtraFra.visibility = View.GONE
        }
    }
}
