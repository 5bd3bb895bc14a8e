/*
 * A centered popup that shows one line of text built from mTitle. Tapping the text sets onIntent
 * to true and dismisses the popup, so a caller can read onIntent afterwards to tell a tap from any
 * other dismissal.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service

import android.content.Context
import android.widget.TextView

import com.lxj.xpopup.core.CenterPopupView
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.wouns.utils.hideSysUI

class ServiceCopyPop(context: Context) : CenterPopupView(context) {
    private var mCopyTxt: TextView? = null

    override fun getImplLayoutId(): Int = R.layout.mythic_july_service_copy_pop

    /**
     * Set mTitle before the popup is created, because the text is built from it only once, in
     * onCreate.
     */
    var mTitle: String = ""
    var onIntent = false
    override fun getMaxWidth(): Int {
        // Limits the popup width to 40% of the screen width, for example 432 pixels on a
        // 1080-pixel screen.
        return (Numb.onScreenWidth() * 0.4f).toInt()
    }

    override fun onCreate() {
        super.onCreate()
        mCopyTxt = findViewById(R.id.copy_txt)

        mCopyTxt?.setText(Numb.getContext().getString(R.string.mythic_july_third_app_intent_to, mTitle))
        mCopyTxt?.setOnClickListener {
            onIntent = true
            dismiss()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // Hides the system UI again after every dismissal, whether or not the text was tapped.
        context.hideSysUI()
    }

}
