/*
 * Centered popup with two exits. The exit button only dismisses, while the password prompt sets
 * tips_pw before dismissing, so the owner's dismiss callback can tell the two apart. Each
 * dismissal hides the system UI again.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.profile.account_setting

import android.content.Context
import android.view.View

import com.lxj.xpopup.core.CenterPopupView
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.wouns.utils.hideSysUI

class AccountSettingPop(context: Context) : CenterPopupView(context) {

    var tips_pw = false

    override fun getImplLayoutId(): Int = R.layout.mythic_account_setting_pop

    /**
     * The width is capped at 60% of the screen width; for example, 1080 px gives 648.
     */
    override fun getMaxWidth(): Int = (Numb.onScreenWidth() * 0.6f).toInt()

    override fun onCreate() {
        super.onCreate()

        findViewById<View>(R.id.exit).setOnClickListener { dismiss() }

        findViewById<View>(R.id.tips_pw).setOnClickListener {

            tips_pw = true

            dismiss()
        }
    }

    override fun onDismiss() {

        super.onDismiss()

        context.hideSysUI()
    }
}
