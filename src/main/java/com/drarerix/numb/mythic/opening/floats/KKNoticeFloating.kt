/*
 * Notice float view that inflates its layout and shows HTML-formatted content in its text view.
 * Taps on its close button are routed to a caller-supplied callback.
 */
package com.drarerix.numb.mythic.opening.floats

import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.drarerix.numb.mythic.R

class KKNoticeFloating @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : KKFloatView(context, attrs, defStyle) {

    private var hintTv: TextView? = null

    init {
        inflate(context, R.layout.mythic_july_notice_v2, this)
        hintTv = findViewById(R.id.m_notice_tv)
    }

    /**
     * 关闭弹窗回调
     * */
    fun onCloseView(callbacks: (() -> Unit)?) {
        // Each call replaces the earlier click listener, and passing null makes the button do
        // nothing.
        findViewById<View>(R.id.m_notice_btn).setOnClickListener {
            callbacks?.invoke()
        }
    }

    /**
     * 设置内容
     * */
    fun setContent(mContent: String) {
        // The string is parsed as HTML, so tags are rendered as styled text instead of appearing
        // literally.
        hintTv?.text = Html.fromHtml(mContent)
    }
}
