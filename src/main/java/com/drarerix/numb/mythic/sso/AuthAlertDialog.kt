/*
 * Shows a centered popup with the privacy notice and agree and disagree buttons. It records the
 * choice in isAgree before dismissing. The message is the configured protocol text followed by a
 * localized closing sentence. That sentence is bolded, and its embedded tip phrase is coloured and
 * made clickable to open the privacy policy in WebViewActivity. Closing the popup hides the system
 * UI again.
 */
package com.drarerix.numb.mythic.sso

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.internet.WebViewActivity
import com.drarerix.numb.mythic.wouns.utils.JssSpannableString
import com.drarerix.numb.mythic.wouns.utils.hideSysUI
import com.drarerix.numb.mythic.wouns.variables.VarPath

class AuthAlertDialog(context: Context) :
  CenterPopupView(context),
  View.OnClickListener {

  private var mFirstLayout: View? = null
  var isAgree = false

  override fun getImplLayoutId(): Int = R.layout.mythic_login_alert_dialog

  override fun onCreate() {
    super.onCreate()
    mFirstLayout = findViewById(R.id.mFirstLayout)
    val ids = intArrayOf(R.id.btn_agree, R.id.btn_nu_agree)
    ids.forEach { id ->
      findViewById<View>(id).setOnClickListener(this)
    }
    val tvMessageContent: TextView = findViewById(R.id.tv_message_content)
    // LinkMovementMethod is needed so the clickable span set below receives taps.
    tvMessageContent.movementMethod = LinkMovementMethod.getInstance()
    val gameConfig = Numb.configurator.getGameApiUrl()
    // A missing config or protocol gives an empty string, so the message is then only the appended
    // sentence.
    var privacy = gameConfig?.protocol ?: ""
    if (privacy.isNotEmpty()) {
      // Turns literal backslash-n sequences from the config into real line breaks.
      privacy = privacy.replace("\\n", "\n")
    }
    privacy += Numb.context.getString(
      R.string.mythic_str_login_alert_dialog_content,
      Numb.context.getString(R.string.mythic_login_tip_2)
    )
    tvMessageContent.text = JssSpannableString(context, privacy).first(
      Numb.context.getString(
        R.string.mythic_str_login_alert_dialog_content,
        Numb.context.getString(R.string.mythic_login_tip_2)
      )
    ).bold().first(
      Numb.context.getString(R.string.mythic_login_tip_2)
    ).textColor(R.color.mythic_cs_line).onClick(
      tvMessageContent,
      R.color.mythic_cs_line
    ) {
      WebViewActivity.entry(
        Numb.context,
        Numb.context.getString(R.string.mythic_str_privacy_policy),
        url = VarPath.policyIdeal()
      )
    }
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.btn_agree -> {
        isAgree = true
        dismiss()
      }
      R.id.btn_nu_agree -> {
        isAgree = false
        dismiss()
      }
      else -> {

      }
    }
  }

  override fun onDismiss() {
    super.onDismiss()
    context.hideSysUI()
  }

  override fun getMaxWidth(): Int {
    // Caps the width at 60% of the screen width. For example, a 1080 px screen gives 648.
    return (Numb.onScreenWidth() * 0.60f).toInt()
  }

}
