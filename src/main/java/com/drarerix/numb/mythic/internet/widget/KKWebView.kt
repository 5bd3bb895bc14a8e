/*
 * Sets up a WebView in init for the SDK's pages. withLoad only forwards the URL. onDestroy tears
 * the view down in order: it stops loading, detaches from its parent, drops children and destroys,
 * after which the view must not be used.
 */
package com.drarerix.numb.mythic.internet.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * A WebView for the SDK's pages: JavaScript and DOM storage on, links open inside it.
 */
@SuppressLint("SetJavaScriptEnabled")
class KKWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        // A plain WebViewClient keeps link navigation in this view instead of handing it to
        // another app.
        webViewClient = WebViewClient()
    }

    fun withLoad(url: String) {
        loadUrl(url)
    }

    fun onDestroy() {
        stopLoading()
        (parent as? ViewGroup)?.removeView(this)
        removeAllViews()
        destroy()
    }
}
