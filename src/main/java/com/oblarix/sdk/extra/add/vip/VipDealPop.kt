/*
 * Centered popup sized to 80% of the screen each way that shows a title, a close button and a web
 * page. mUrl and mTitle are read only in onCreate, so they must be set before it runs.
 */
package com.oblarix.sdk.extra.add.vip

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.CenterPopupView
import com.drarerix.numb.mythic.R

/**
 * The VIP agreement: mTitle over the page at mUrl.
 */
class VipDealPop(context: Context) : CenterPopupView(context) {
    var mUrl: String = ""
    var mTitle: String = ""

    override fun getImplLayoutId() = R.layout.vip_deal_pop

    /**
     * For example, a 2000 px tall screen gives 1600, and toInt truncates any fraction.
     */
    override fun getPopupHeight(): Int = (ScreenUtils.getScreenHeight() * 0.8).toInt()
    override fun getPopupWidth(): Int = (ScreenUtils.getScreenWidth() * 0.8).toInt()

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.vip_deal_title).text = mTitle
        findViewById<TextView>(R.id.vip_deal_close).setOnClickListener { dismiss() }
        findViewById<WebView>(R.id.vip_deal_web).apply {
            webViewClient = WebViewClient()
            loadUrl(mUrl)
        }
    }
}
