/*
 * A half-screen-wide, full-height drawer popup that hosts a CountryCodePanelViewPanel and closes
 * itself once a country is picked. When the popup is created, the panel is built inside the
 * layout's root container, and anchorHeight and mCurrentCountryCode are copied into it. Its own
 * callback is replaced so that a selection reaches this popup's callback and then dismisses the
 * popup. When shown, the panel gets the status bar height; when dismissed, the system UI is hidden
 * again.
 */
package com.drarerix.numb.mythic.utils.country_code

import android.content.Context
import com.blankj.utilcode.util.SizeUtils
import com.lxj.xpopup.core.DrawerPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelProxy
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelRootView
import com.drarerix.numb.mythic.wouns.utils.hideSysUI

class CountryCodePanelPop(context: Context) :
    DrawerPopupView(context), ViewPanelProxy {
    private val minHeight = SizeUtils.dp2px(180f)

    var anchorHeight = 0

    var w = SizeUtils.dp2px(80f)
    private var mCountryCodePanel: CountryCodePanelViewPanel? = null
    var mCurrentCountryCode: CountryCodingV2? = null

    //回调
    var callback: ((CountryCodingV2) -> Unit)? = null
    /**
     * Both the maximum width and the popup width come to half the screen width.
     */
    override fun getMaxWidth(): Int {
        return (Numb.onScreenWidth() * 0.5f).toInt()
    }

    override fun getPopupWidth() = (Numb.onScreenWidth() * 0.5f).toInt()

    override fun getImplLayoutId(): Int {
        return R.layout.mythic_dialog_country_picker_pop
    }

    override fun getPopupHeight(): Int {
        return Numb.onScreenHeight()
    }

    /**
     * anchorHeight and mCurrentCountryCode are copied into the panel only here, so they must be
     * set before the popup is created; later changes do not reach the panel.
     */
    override fun onCreate() {
        super.onCreate()
        val mRootView = findViewById<ViewPanelRootView>(R.id.mPopContainer)
        mCountryCodePanel = CountryCodePanelViewPanel(context, mRootView).also {
            it.anchorHeight = anchorHeight
        }
        mCountryCodePanel?.run {
            mCurrentCountryCode = this@CountryCodePanelPop.mCurrentCountryCode
        }
        mCountryCodePanel?.let {
            mRootView.addViewHolder(this, it)
        }
        mCountryCodePanel?.run {
            // The panel is not removed from its parent on click; instead the selection goes to
            // this popup's callback, and then the whole popup is dismissed.
            isAutoDis = false
            callback = OnDataCallback@{ item ->
                this@CountryCodePanelPop.callback?.invoke(item)
                //关闭
                this@CountryCodePanelPop.dismiss()
            }
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }

    override fun onShow() {
        super.onShow()
        // Falls back to 0 when there is no host window; the panel uses this value as the height of
        // its top anchor.
        val mStatusBarHeight = hostWindow?.let { XPopupUtils.getStatusBarHeight(it) } ?: 0
        mCountryCodePanel?.run {
            onStatusBar(mStatusBarHeight)
        }
    }

}
