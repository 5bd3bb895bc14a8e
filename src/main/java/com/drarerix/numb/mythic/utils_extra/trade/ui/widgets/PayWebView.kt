/*
 * The constructor does all setup, so showing a page needs only withLoad. The owner calls onDestroy
 * when the screen goes away.
 */
package com.drarerix.numb.mythic.utils_extra.trade.ui.widgets

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.utils_extra.trade.ui.DownloadUtil
import com.drarerix.numb.mythic.utils_extra.trade.ui.OnDownloadListener
import com.drarerix.numb.mythic.wouns.utils.ToastView
import java.io.File

/**
 * Shows a pay page. The page ends the payment with Android.payResult(ok): the hosting activity
 * gets result 55 with "PayWebViewResult" = ok and closes. Links of other schemes (wallet apps,
 * intent://) open in the app that handles them; a long press on a data-URL image saves it.
 */
@SuppressLint("SetJavaScriptEnabled")
class PayWebView(context: Context) : WebView(context) {

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        // Wide viewport with overview mode fits a desktop-width page to the view's width.
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // False lets the WebView load web pages itself. Any other scheme is tried as an
                // ACTION_VIEW intent.
                if (url.startsWith("http://") || url.startsWith("https://")) return false
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Returns true even when no app opens the link, so the WebView never loads that
                // scheme.
                return true
            }
        }
        addJavascriptInterface(PayJs(), "Android")
        setOnLongClickListener {
            val hit = hitTestResult
            // Only plain image hits are saved. False passes other long presses on to default
            // handling.
            if (hit.type != HitTestResult.IMAGE_TYPE) return@setOnLongClickListener false
            DownloadUtil.instance.setUrl(hit.extra ?: "").setListener(object : OnDownloadListener {
                override fun onDownloadSuccess(file: File?) {
                    // A null file shows no message.
                    file ?: return
                    ToastView.toastInfo(context, context.getString(R.string.mythic_str_save_img_success))
                }

                override fun onDownloading(progress: Int) {
                }

                override fun onDownloadFailed() {
                    ToastView.toastInfo(context, context.getString(R.string.mythic_str_save_img_fail))
                }
            }).download()
            true
        }
    }

    fun withLoad(referer: String, payType: String, url: String) {
        // An empty referer loads with no Referer header, and any other value is sent as one.
        if (referer.isEmpty()) loadUrl(url) else loadUrl(url, mapOf("Referer" to referer))
    }

    private fun onPayResult(ok: Boolean) {
        (context as? Activity)?.apply {
            setResult(55, Intent().putExtra("PayWebViewResult", ok))
            finish()
        }
    }

    fun onDestroy() {
        stopLoading()
        (parent as? ViewGroup)?.removeView(this)
        removeAllViews()
        destroy()
    }

    inner class PayJs {
        @JavascriptInterface
        fun payResult(ok: Boolean) {
            // Bridge calls arrive on a WebView background thread, so the result is posted to the
            // UI thread before the activity is touched.
            post { onPayResult(ok) }
        }
    }
}
