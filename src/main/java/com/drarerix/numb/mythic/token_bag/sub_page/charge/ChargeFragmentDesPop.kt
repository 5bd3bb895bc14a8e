/*
 * Shows a centered popup with a charge description, filling a title and an HTML body from the info
 * of mChargeBean, with images loaded into the body text view. Callers must set mChargeBean before
 * the popup is created, because onCreate reads it only once. readOver lets the caller tell a tap
 * on read_over apart from other dismissals. Closing the popup hides the system UI again.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.charge

import android.content.Context
import android.view.View
import android.widget.TextView

import com.lxj.xpopup.core.CenterPopupView
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.token_bag.sub_page.charge.bean.ChargeBean
import com.drarerix.numb.mythic.wouns.cus_views.htmltextview.HtmlFormatter
import com.drarerix.numb.mythic.wouns.cus_views.htmltextview.HtmlFormatterBuilder
import com.drarerix.numb.mythic.wouns.cus_views.htmltextview.HtmlHttpImageGetter
import com.drarerix.numb.mythic.wouns.utils.hideSysUI

class ChargeFragmentDesPop(context: Context) : CenterPopupView(context) {

    /**
     * Setting this after creation does not refresh the shown text; a null bean gives an empty
     * title and null HTML.
     */
    var mChargeBean: ChargeBean? = null
    /**
     * Set only by the read_over tap and never reset here, so a reused instance keeps true.
     */
    var readOver = false

    override fun getImplLayoutId(): Int {
        return R.layout.mythic_charge_fragment_des_pop
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<View>(R.id.read_over).setOnClickListener {
            readOver = true
            dismiss()
        }

        findViewById<TextView>(R.id.mTitle).text = mChargeBean?.info?.payDescriptionTitle
        findViewById<TextView>(R.id.mDesTv).text = HtmlFormatter.formatHtml(
            HtmlFormatterBuilder()
                .setHtml(mChargeBean?.info?.payDescription)
                .setImageGetter(HtmlHttpImageGetter(findViewById<TextView>(R.id.mDesTv), true))
        )
    }

    override fun getMaxHeight(): Int {
        // Caps the popup at 80% of screen height, e.g. a 1080 px screen gives 864.
        return (Numb.onScreenHeight() * .8f).toInt()
    }

    override fun getMaxWidth(): Int {
        // Half the screen width, e.g. 2340 px gives 1170.
        return (Numb.onScreenWidth() * .5f).toInt()
    }

    override fun onDismiss() {
        super.onDismiss()
        // System bars are hidden again once the popup is gone.
        context.hideSysUI()
    }
}
