/*
 * Hosts a pay web view panel, either full screen or on half the screen, built from Intent extras.
 * entry and createIntent pack the referer, pay type, URL and half-screen flag. onCreate reads the
 * same keys and hands them to PayWebViewViewPanel before attaching it. Leaving through back or
 * through the panel's back icon sets result code 55 with PAY_WEB_VIEW_BACK.
 */
package com.drarerix.numb.mythic.utils_extra.trade.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.utils_extra.trade.PayWebViewActivityIdeal
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelProxy
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelRootView
import com.drarerix.numb.mythic.wouns.ui.activity.NBaseActivity

class PayWebViewActivityPanel : NBaseActivity(), ViewPanelProxy, PayWebViewActivityIdeal {
    private var mRootContainer: ViewPanelRootView? = null

    override fun onBackPressedSupport() {
        // When the root container's last content view has a non-null mPreView, the back press is
        // consumed with no result and the activity stays open.
        if (mRootContainer?.getLastViewHolderContentView()?.mPreView != null) return
        pageBack()
        super.onBackPressedSupport()
    }

    companion object {
        /**
         * 页面入口
         * isHalf 是否半屏webview
         */
        @JvmStatic
        fun entry(
            mContext: Context,
            mReferer: String = "",
            mPayType: String = "",
            mUrl: String = "",
            isHalf: Boolean = false
        ) {
            mContext.startActivity(
                createIntent(mContext, mReferer, mPayType, mUrl, isHalf)
            )
        }

        @JvmStatic
        fun createIntent(
            mContext: Context,
            mReferer: String = "",
            mPayType: String = "",
            mUrl: String = "",
            isHalf: Boolean = false
        ): Intent {
            // These extra keys must match the ones read in onCreate, or the panel gets empty or
            // false defaults.
            val intent = Intent(mContext, PayWebViewActivityPanel::class.java)
            intent.putExtra("mReferer", mReferer)
            intent.putExtra("mPayType", mPayType)
            intent.putExtra("mUrl", mUrl)
            intent.putExtra("isHalf", isHalf)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mythic_chanel_seven_play_pay_webview_activity)
        mRootContainer = findViewById(R.id.mRootContainer)
        mRootContainer?.let {
            // The setters run before addToParent so the values are stored on the panel before it
            // is attached.
            PayWebViewViewPanel(this@PayWebViewActivityPanel, it)
                .setUrl(intent.getStringExtra("mUrl") ?: "")
                .setPayType(intent.getStringExtra("mPayType") ?: "")
                .isByHalf(intent.getBooleanExtra("isHalf", false))
                .setReferer(intent.getStringExtra("mReferer") ?: "")
                .addToParent(this@PayWebViewActivityPanel)
        }
    }

    override fun pageBack() {
        val data = Intent()
        data.putExtra("PAY_WEB_VIEW_BACK", true)
        setResult(55, data)
    }

    /**
     * Removing every panel ends the activity itself.
     */
    override fun removeAllFromParent() {
        finish()
    }

}
