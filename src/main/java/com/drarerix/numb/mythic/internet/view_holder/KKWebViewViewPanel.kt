/*
 * Displays a web page with the app icon, a title and an optional right-hand text. The host sets
 * leftTitle, rightTitle, url and isHalfWidth before attaching. initView then looks up the views,
 * applies the texts, loads url and wires the two click targets. The back icon removes only this
 * panel. The right-hand text clears the user through Numb.userEvent() and finishes the host
 * activity. Both removal overrides call the parent first and then onDestroy on the web view.
 */
package com.drarerix.numb.mythic.internet.view_holder

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.internet.widget.KKWebView
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.AbsViewPanel
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelView
import com.drarerix.numb.mythic.wouns.utils.visibleFromLeftAnimation

class KKWebViewViewPanel : AbsViewPanel, View.OnClickListener {

    private var mIcon: ImageView? = null

    private var mTitle: TextView? = null

    private var mWebView: KKWebView? = null

    private var mWebViewSw: TextView? = null

    var leftTitle: String = ""

    var rightTitle: String = ""

    var url: String = ""

    var isHalfWidth = false

    constructor(context: Context, mParentView: ViewGroup) : super(context, mParentView) {
        // The content view starts hidden. enterInAnim runs visibleFromLeftAnimation on it when the
        // panel enters.
        mContentView?.visibility = View.GONE
    }

    private fun setUi() {
        mIcon?.setImageResource(AppUtils.getAppIconId())
        mTitle?.text = leftTitle
        mWebViewSw?.text = rightTitle
        // With the default empty rightTitle, which is what entry() passes, the right-hand text is
        // hidden and cannot be clicked.
        if (rightTitle.isEmpty()) {
            mWebViewSw?.visibility = View.GONE
        } else {
            mWebViewSw?.visibility = View.VISIBLE
        }
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        mContentView?.visibleFromLeftAnimation()
    }

    override fun getLayoutId(): Int {
        return R.layout.mythic_july_web_view_1
    }

    override fun initView() {
        mIcon = mContentView?.findViewById(R.id.img_web_view_icon)
        mTitle = mContentView?.findViewById(R.id.tv_web_view_title)
        mWebView = mContentView?.findViewById(R.id.web_view_frame)
        mWebViewSw = mContentView?.findViewById(R.id.tv_web_view_sw)
        setUi()
        // url is read here, so it has to be set before this runs. An empty url is passed to
        // withLoad unchanged.
        mWebView?.withLoad(url)
        val clickIds = intArrayOf(R.id.img_web_view_back, R.id.tv_web_view_sw)
        for (id in clickIds) {
            mContentView?.findViewById<View>(id)?.setOnClickListener(this)
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val lp = super.layoutParams()
        lp.height = FrameLayout.LayoutParams.MATCH_PARENT
        // If onScreenWidth returns 1080, the width is 540. toInt truncates, so 1081 also gives
        // 540.
        lp.width = if (isHalfWidth) (Numb.onScreenWidth() * 0.5f).toInt() else FrameLayout.LayoutParams.MATCH_PARENT
        return lp
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_web_view_back -> removeFromParent()
            R.id.tv_web_view_sw -> {
                // The cast throws ClassCastException if the panel was built with a non-Activity
                // Context. WebViewActivity passes itself.
                val mActivity:Activity=mContext as Activity
                Numb.userEvent().userClear(mActivity)
                mActivity.finish()
            }
        }
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        // The web view is destroyed after the parent's removal has run.
        mWebView?.onDestroy()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        mWebView?.onDestroy()
    }

}
