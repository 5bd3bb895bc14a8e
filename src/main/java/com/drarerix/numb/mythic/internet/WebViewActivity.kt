/*
 * Shows a web page in a panel hosted by this activity. The companion builds an Intent carrying the
 * url, both titles and the half-width flag. onCreate copies those extras onto a KKWebViewViewPanel
 * before calling addToParent(this), so the panel holds them when it is attached. The activity also
 * acts as the panel's ViewPanelProxy: removeAllFromParent finishes it, and a back press is held
 * while the last panel has a previous view.
 */
package com.drarerix.numb.mythic.internet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.internet.view_holder.KKWebViewViewPanel
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelProxy
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelRootView
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelView
import com.drarerix.numb.mythic.wouns.ui.activity.NBaseActivity

class WebViewActivity : NBaseActivity(), ViewPanelProxy {
    private var mWebViewPanel: KKWebViewViewPanel? = null

    private var mRootContainer: ViewPanelRootView? = null

    companion object {
        /**
         * The only entry point that can request a half-width panel. The caller supplies the
         * requestCode that comes back in onActivityResult.
         */
        @JvmStatic
        fun entryForResult(
            mActivity: Activity,
            leftTitle: String = "",
            rightTitle: String = "",
            isHalfWidth: Boolean = false,
            url: String = "",
            requestCode: Int
        ) {
            val intent = createIntent(mActivity, leftTitle, rightTitle, isHalfWidth, url)
            intent.putExtra("isHalfWidth", isHalfWidth)
            // A screen started in a new task returns no result, so the flag from createIntent is
            // dropped here.
            intent.flags = intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK.inv()
            mActivity.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun entry(mContext: Context, leftTitle: String = "", rightTitle: String = "", url: String = "") {
            mContext.startActivity(createIntent(mContext, leftTitle, rightTitle, false, url))
        }

        @JvmStatic
        fun createIntent(
            mContext: Context,
            leftTitle: String = "",
            rightTitle: String = "",
            isHalfWidth: Boolean = false,
            url: String = ""
        ): Intent {
            // Every extra gets a value, empty strings or false by default, so onCreate never falls
            // back to a missing key.
            val intent = Intent(mContext, WebViewActivity::class.java)
            intent.putExtra("leftTitle", leftTitle)
            intent.putExtra("rightTitle", rightTitle)
            intent.putExtra("url", url)
            intent.putExtra("isHalfWidth", isHalfWidth)
            // NEW_TASK lets entry() start this screen from a non-Activity Context, such as an
            // application context. entryForResult drops it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
    }

    /**
     * Removing all panels closes the whole screen instead of leaving an empty container.
     */
    override fun removeAllFromParent() {
        finish()
    }

    /**
     * Back is swallowed only when the last panel's content view has a non-null mPreView.
     * Otherwise, including when the container is null, super handles it as usual.
     */
    override fun onBackPressedSupport() {
        val mPreView = mRootContainer?.getLastViewHolderContentView()
        if (mPreView?.mPreView != null) {
            return
        }
        super.onBackPressedSupport()
    }

    override fun onReViews() {
        // These overrides pass each call to ViewPanelProxy's own body through
        // super<ViewPanelProxy>, which states which supertype's version runs.
        super<ViewPanelProxy>.onReViews()
    }

    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        super<ViewPanelProxy>.onStateChanged(owner, event)
    }

    override fun removeFromParent() {
        super<ViewPanelProxy>.removeFromParent()
    }

    override fun addToParent(proxy: ViewPanelProxy?) {
        super<ViewPanelProxy>.addToParent(proxy)
    }

    override fun addToParent(view: ViewPanelView?) {
        super<ViewPanelProxy>.addToParent(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must contain mRootContainerFrame and mFrame. findViewById for mFrame is not
        // null-checked.
        setContentView(R.layout.mythic_july_web_view_frame)
        mRootContainer = findViewById(R.id.mRootContainerFrame)
        // The panel is only created if mRootContainerFrame is found. Otherwise every later
        // mWebViewPanel call is a null-safe no-op.
        mWebViewPanel = mRootContainer?.let { KKWebViewViewPanel(this, it) }
        // A missing extra becomes an empty string or false, matching the panel's defaults.
        mWebViewPanel?.url = this.intent.getStringExtra("url") ?: ""
        mWebViewPanel?.rightTitle = this.intent.getStringExtra("rightTitle") ?: ""
        mWebViewPanel?.leftTitle = this.intent.getStringExtra("leftTitle") ?: ""
        mWebViewPanel?.isHalfWidth = this.intent.getBooleanExtra("isHalfWidth", false)
        mWebViewPanel?.addToParent(this)
        // A click on mFrame finishes the activity directly, without going through the panel's
        // removal path.
        findViewById<View>(R.id.mFrame).setOnClickListener {
            this.finish()
        }
    }
}
