/*
 * Runs a password-reset screen: the user picks a dialing region, enters a phone number, requests
 * an SMS code, then submits the code with a new password. initView binds the views and routes
 * clicks to onClick, which runs the validators before requestAuthCode or onReset post to the
 * server. A successful code request reads a wait time and starts mJsTimer, which counts down on
 * the code button through onTimer and re-enables it in onTheEnd. mCurrentCountryCode is shared
 * state: the country popup replaces it, checkMobile picks its rule from it, and the SMS request
 * sends its dial code. Removing the panel always stops the timer.
 */
package com.drarerix.numb.mythic.sso.view_panel

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.RegexUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.drarerix.numb.mythic.internet.view_holder.KKWebViewViewPanel
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.sso.AuthEventProxy
import com.drarerix.numb.mythic.utils.KKUtil
import com.drarerix.numb.mythic.utils.country_code.CountryCodePanelPop
import com.drarerix.numb.mythic.utils.country_code.CountryCodingV2
import com.drarerix.numb.mythic.wouns.cus_views.EditTextWithDelete
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.AbsViewPanel
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelView
import com.drarerix.numb.mythic.wouns.utils.ToastView
import com.drarerix.numb.mythic.wouns.utils.goneAlphaAnimation
import com.drarerix.numb.mythic.wouns.utils.timer.EndTimerListener
import com.drarerix.numb.mythic.wouns.utils.timer.ITimerListener
import com.drarerix.numb.mythic.wouns.utils.timer.TimerDelegate
import com.drarerix.numb.mythic.wouns.utils.visibleFromLeftAnimation
import com.drarerix.numb.mythic.wouns.variables.VarPath
import java.util.Locale
import org.json.JSONObject

/**
 * Acts as its own click, tick and timer-end listener, so every callback lands in this class.
 */
class ForgetPassWordViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener, ITimerListener, EndTimerListener {

    private var tvCountryCode: TextView? = null
    private var getAuthCode: Button? = null
    private var mLogin: Button? = null
    private var mCheckbox: CheckBox? = null
    private var mobileTv: EditTextWithDelete? = null
    private var passWordTv: EditTextWithDelete? = null
    private var authCodeTv: EditTextWithDelete? = null
    private var mInputMobileFrame: View? = null


    /**
     * The code is compared with the China country code to choose the phone check, and onCode is
     * both displayed and sent as sms_area.
     */
    private var mCurrentCountryCode: CountryCodingV2 = KKUtil.createCurrentCountryCode()

    /**
     * One timer instance is reused, so a new request reconfigures and restarts the same countdown.
     */
    private val mJsTimer: TimerDelegate = TimerDelegate.newInstance()

    override fun initView() {

        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mInputMobileFrame = mContentView?.findViewById(R.id.mPwInputMobileFrame)

        tvCountryCode = mContentView?.findViewById(R.id.tvCountryCode)
        getAuthCode = mContentView?.findViewById(R.id.cs_auth_code_btn)
        mLogin = mContentView?.findViewById(R.id.cs_login)
        mobileTv = mContentView?.findViewById(R.id.mobileTv)
        passWordTv = mContentView?.findViewById(R.id.ext_pass)
        authCodeTv = mContentView?.findViewById(R.id.cs_auth_code)

        tvCountryCode?.text = mCurrentCountryCode.onCode

        // The host context must implement AuthEventProxy, or this cast throws ClassCastException;
        // the agreement flag lives there so it is shared with other panels.
        mCheckbox?.isChecked = (mContext as AuthEventProxy).isUserAgree

        mCheckbox?.setOnCheckedChangeListener { _, isChecked ->
            (mContext as AuthEventProxy).isUserAgree = isChecked
        }

        intArrayOf(
            R.id.btn_tip,
            R.id.cs_page_back,
            R.id.cs_auth_code,
            R.id.mCountryCode,
            R.id.cs_login,
            R.id.cs_auth_code_btn,
        ).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cs_page_back -> {
                removeFromParent()
            }
            R.id.btn_tip -> {
                // DebouncingUtils rejects rapid repeat taps on the same view, so a double tap
                // cannot stack two policy pages.
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }
            R.id.cs_login -> {
                // checkOther runs first and && short-circuits, so at most one error toast shows
                // and the phone is checked only after agreement and the non-empty fields pass.
                if (checkOther() && checkMobile()) {
                    onReset()
                }
            }
            R.id.cs_auth_code_btn -> {
                if (checkMobile()) {
                    requestAuthCode()
                }
            }
            R.id.mCountryCode -> {
                if (DebouncingUtils.isValid(v)) {
                    showCountryCod(v)
                }
            }
        }
    }

    private fun onPolicy() {
        // The policy page is added as a child panel on top of this one rather than replacing it.
        KKWebViewViewPanel(mContext, mParentView).apply { url = VarPath.policyIdeal() }
            .apply { leftTitle = AppUtils.getAppName() }.addToParent(mContentView)
    }


    private fun onReset() {
        val user: String = this.mobileTv?.textString ?: ""
        val code: String = this.authCodeTv?.textString ?: ""
        val pass: String = this.passWordTv?.textString ?: ""
        post("/resets")
            .addParam("user", user)
            .addParam("code", code)
            .addParam("pass", pass)
            .asyncJsonString(ignore = true) { res ->
                successRaw(res) {
                    // removeFromParent also stops the countdown, so a reset made mid-countdown
                    // leaves no timer running.
                    removeFromParent()
                    ToastView.toastInfo(
                        mContext, Numb.getContext()
                            .getString(R.string.mythic_str_reset_password_success_hint)
                    )
                }
                failure(res) {
                    ToastView.toastInfo(mContext, it.msg)
                }
                cancel(res) {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.mythic_str_network_connection_exception))
                }
            }
    }

    private fun checkMobile(): Boolean {
        val mobileTxt = this.mobileTv?.textString ?: ""
        // Locale.CHINA.country is "CN". For CN the exact mobile regex applies, so "12345" fails;
        // any other region only needs a non-empty value, so "12345" passes.
        return if (mCurrentCountryCode.code == Locale.CHINA.country) {
            val result = RegexUtils.isMobileExact(mobileTxt)
            if (!result) {
                ToastView.toastInfo(
                    mContext,
                    mContext.getString(R.string.mythic_str_illegal_phone_number_hint)
                )
            }
            result
        } else {
            val result = mobileTxt.isNotEmpty()
            if (!result) {
                ToastView.toastInfo(
                    mContext,
                    mContext.getString(R.string.mythic_str_illegal_phone_number_hint_1)
                )
            }
            result
        }
    }

    private fun requestAuthCode() {
        // The type "reset" parameter and the displayed dial code as sms_area are sent with the
        // phone number.
        post("/sms")
            .addParam("user", this.mobileTv?.textString ?: "")
            .addParam("type", "reset")
            .addParam("sms_area", mCurrentCountryCode.onCode)
            .asyncJsonString { res ->
                successRaw(res) {
                    try {
                        // If the success body is not valid JSON, JSONObject throws; the catch
                        // shows the network error toast and no countdown starts.
                        onVerifyCodingPars(it)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastView.toastInfo(
                            mContext,
                            Numb.getContext()
                                .getString(R.string.mythic_str_network_connection_exception)
                        )
                    }
                }
                failure(res) {
                    ToastView.toastInfo(mContext, it.msg)
                }
                cancel(res) {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.mythic_str_network_connection_exception))
                }
            }
    }

    private fun checkOther(): Boolean {
        val pass: String = passWordTv?.textString ?: ""
        val authCode: String = authCodeTv?.textString ?: ""
        // Comparing with false means a missing checkbox (null) counts as agreed; only an unchecked
        // box blocks the reset.
        if (mCheckbox?.isChecked == false) {
            Toast.makeText(
                mContext,
                mContext.getString(R.string.mythic_tip), Toast.LENGTH_LONG
            ).show()
            return false
        }
        // Only emptiness is checked here; the password and code have no length or format rule on
        // this side.
        val result = pass.isNotEmpty() && authCode.isNotEmpty()
        if (!result) {
            ToastView.toastInfo(
                mContext,
                Numb.getContext()
                    .getString(R.string.mythic_str_account_or_password_verification_code_not_null_hint)
            )
        }
        return result
    }

    private fun onVerifyCodingPars(response: String) {
        // While the countdown runs the code button ignores taps and the submit button accepts
        // them; onTheEnd swaps both back.
        getAuthCode?.isClickable = false
        mLogin?.isClickable = true
        // With a body of {"time":60} the countdown starts at 60; if "time" is missing or not
        // numeric, optInt returns the mythic_base_waiting_time resource value.
        startTimer(
            JSONObject(response).optInt(
                "time",
                Numb.getContext().resources.getInteger(R.integer.mythic_base_waiting_time)
            ).toLong()
        )
    }

    override fun onTheEnd() {
        // After the countdown the submit button stops taking taps, so a new code must be requested
        // before another reset attempt.
        getAuthCode?.isClickable = true
        mLogin?.isClickable = false
        getAuthCode?.setText(R.string.mythic_str_reget)
    }

    override fun onTimer(counter: Long) {
        // Each tick writes the remaining count into the format string, replacing the button label.
        getAuthCode?.text =
            Numb.getContext()
                .getString(R.string.mythic_str_reget_verification_code_count_down, "$counter")
    }

    /**
     * Listeners and duration are set before startTimer so the first tick and the end callback
     * reach this panel.
     */
    private fun startTimer(time: Long) {
        mJsTimer.setTimerListener(this)
        mJsTimer.setEndTimerListener(this)
        mJsTimer.setDuration(time)
        mJsTimer.setIsCountDown(true)
        mJsTimer.startTimer()
    }

    private fun stopTimer() {
        mJsTimer.stopTimer()
    }

    /**
     * Both removal paths stop the timer so later ticks do not write to a detached button.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        stopTimer()
    }

    override fun removeFromParent() {
        super.removeFromParent()
        stopTimer()
    }

    private fun showCountryCod(v: View?) {
        val pop = CountryCodePanelPop(mContext).apply {
            // The popup is as wide as the phone input frame, or 0 if that frame was not found in
            // the layout.
            w = mInputMobileFrame?.width ?: 0
            mCurrentCountryCode = this@ForgetPassWordViewPanel.mCurrentCountryCode
            // Picking a region updates the label and the shared field, so the next phone check and
            // SMS request use the new region.
            callback = {
                tvCountryCode?.text = it.onCode
                this@ForgetPassWordViewPanel.mCurrentCountryCode = it
            }
        }
        // The popup opens from the right without a shadow or blur background and is destroyed when
        // dismissed, so each tap builds a fresh one.
        XPopup.Builder(mContext)
            .hasShadowBg(false)
            .hasBlurBg(false)
            .hasStatusBarShadow(true)
            .hasNavigationBar(false)
            .isDestroyOnDismiss(true)
            .moveUpToKeyboard(false)
            .popupPosition(PopupPosition.Right)
            .asCustom(pop).show()
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        // The previous panel fades out while this one slides in from the left.
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleFromLeftAnimation()
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        // The base params are kept, but the panel is centred and fills its parent in both
        // directions.
        return super.layoutParams().also {
            it.gravity = Gravity.CENTER
            it.height = FrameLayout.LayoutParams.MATCH_PARENT
            it.width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    override fun getLayoutId() = R.layout.mythic_forget_pass_word_v2_view_holder
}
