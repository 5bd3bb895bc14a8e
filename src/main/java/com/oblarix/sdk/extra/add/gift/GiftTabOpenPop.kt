/*
 * Shows a centered popup with a close button and an open button, and both of them dismiss it. The
 * open button sets isOpenVip first, so a dismiss callback can tell which button was pressed.
 */
package com.oblarix.sdk.extra.add.gift

import android.content.Context
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.CenterPopupView
import com.drarerix.numb.mythic.R

import kotlin.math.max
import kotlin.math.min

class GiftTabOpenPop(context: Context) : CenterPopupView(context) {
    var isOpenVip = false
    override fun getImplLayoutId() = R.layout.gift_tab_open_pop

    /**
     * Height uses the shorter screen side and width uses the longer one, so a 1080x2340 screen
     * gives 540 by 1170 in either orientation.
     */
    override fun getPopupHeight(): Int = (onScreenHeight() * 0.5).toInt()
    override fun getPopupWidth(): Int = (onScreenWidth() * 0.5).toInt()

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.vip_close).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.vip_open).setOnClickListener {
            isOpenVip = true
            dismiss()
        }
    }

    fun onScreenHeight() =
        min(ScreenUtils.getScreenHeight(), ScreenUtils.getScreenWidth())

    fun onScreenWidth() =
        max(ScreenUtils.getScreenHeight(), ScreenUtils.getScreenWidth())
}
