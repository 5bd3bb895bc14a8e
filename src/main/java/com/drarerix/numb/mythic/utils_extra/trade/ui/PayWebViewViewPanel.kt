/*
 * Shows the app icon and name above a PayWebView that fills a container, loading the stored URL
 * with its referer and pay type. Callers set the URL, referer, pay type and half-screen flag
 * through chained setters before the panel is attached, since initView and layoutParams read those
 * fields. The back icon asks the host, if it implements PayWebViewActivityIdeal, to set its back
 * result, then detaches the panel. Both removal paths also destroy the web view.
 */
package com.drarerix.numb.mythic.utils_extra.trade.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.AppUtils
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.utils_extra.trade.PayWebViewActivityIdeal
import com.drarerix.numb.mythic.utils_extra.trade.ui.widgets.PayWebView
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.AbsViewPanel

class PayWebViewViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener {
    private var mUrl: String = ""
    private var mReferer: String = ""
    private var mPayType: String = ""
    private var isHalf: Boolean = false
    private var mPayWebView: PayWebView? = null

    override fun getLayoutId(): Int {
        return R.layout.mythic_chanel_seven_play_pay_web_view
    }

    override fun initView() {
        mContentView?.findViewById<ImageView>(R.id.web_view_icon)?.let {
            it.setImageResource(AppUtils.getAppIconId())
        }
        mContentView?.findViewById<TextView>(R.id.web_view_title)?.let {
            it.text = AppUtils.getAppName()
        }
        val mWebContainer = mContentView?.findViewById<ViewGroup>(R.id.web_container)
        mPayWebView = PayWebView(mContext)
        mWebContainer?.addView(mPayWebView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // Loads with whatever the setters stored; any value that was not set stays an empty
        // string.
        mPayWebView?.withLoad(mReferer, mPayType, mUrl)
        intArrayOf(R.id.img_web_view_back).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this@PayWebViewViewPanel)
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().also {
            // Half mode pins the panel to the start edge at full height and half width, so a
            // screen 1080 pixels wide gives a panel 540 pixels wide.
            if (isHalf) {
                it.gravity = Gravity.START
                it.height = Numb.onScreenHeight()
                it.width = (Numb.onScreenWidth() * 0.5f).toInt()
            } else {
                it.height = Numb.onScreenHeight()
                it.width = Numb.onScreenWidth()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_web_view_back -> {
                (mContext as? PayWebViewActivityIdeal)?.pageBack()
                removeFromParent()
            }
        }
    }

    fun setUrl(mUrl: String): PayWebViewViewPanel {
        this.mUrl = mUrl
        return this
    }


    fun setReferer(mReferer: String): PayWebViewViewPanel {
        this.mReferer = mReferer
        return this
    }

    fun setPayType(mPayType: String): PayWebViewViewPanel {
        this.mPayType = mPayType
        return this
    }


    /**
     * 是否半屏 半屏 true
     */
    fun isByHalf(isHalf: Boolean): PayWebViewViewPanel {
        this.isHalf = isHalf
        return this
    }


    /**
     * Uses the same result code 55 as pageBack but a PayWebViewResult extra; the cast throws
     * ClassCastException if the context is not an Activity.
     */
    private fun setOnResult(flag: Boolean) {
        (mContext as Activity).setResult(
            55,
            Intent().also {
                it.putExtra("PayWebViewResult", flag)
            }
        )
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        // The web view is destroyed after the base class detaches the panel.
        mPayWebView?.onDestroy()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super.onStateChanged(source, event)
    }

    override fun removeFromParent() {
        super.removeFromParent()
        mPayWebView?.onDestroy()
    }
}
