/*
 * A phone-number login panel where the user picks a country code, enters a number, requests an SMS
 * code and then logs in with the number and code. Tapping the code button validates the number and
 * posts to "/sms". A successful reply starts a countdown on mJsTimer, which relabels the button
 * through onTimer until onTheEnd enables it again. Tapping next validates the number, asks
 * onPolicyAgree, requires a code and posts to "/mobile". A returned AuthUser is saved and
 * reported, and the hosting Activity is finished. The selected country code is shared by the
 * picker, the validation and both requests, and the timer is stopped whenever the panel is removed
 * or cleared.
 */
package com.drarerix.numb.mythic.sso.view_panel

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.RegexUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.drarerix.numb.mythic.internet.view_holder.KKWebViewViewPanel
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.token_bag.PresentPackActivity
import com.drarerix.numb.mythic.utils.KKUtil
import com.drarerix.numb.mythic.utils.country_code.CountryCodePanelPop
import com.drarerix.numb.mythic.utils.country_code.CountryCodingV2
import com.drarerix.numb.mythic.utils_extra.instrue.JChannelUtil
import com.drarerix.numb.mythic.wouns.cus_views.EditTextWithDelete
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.AbsViewPanel
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelView
import com.drarerix.numb.mythic.wouns.utils.ToastView
import com.drarerix.numb.mythic.wouns.utils.timer.EndTimerListener
import com.drarerix.numb.mythic.wouns.utils.timer.ITimerListener
import com.drarerix.numb.mythic.wouns.utils.timer.TimerDelegate
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo
import com.drarerix.numb.mythic.wouns.variables.models.AuthUser
import java.util.Locale
import org.json.JSONObject

/**
 * Serves as the click listener for its own buttons and as both timer listeners of mJsTimer.
 * mContext is cast to Activity on login and in showContactSever, so the panel must be created with
 * an Activity context.
 */
class MobileAuthViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), View.OnClickListener, ITimerListener,
    EndTimerListener {

    /**
     * The view fields stay null until initView binds them from mContentView, so every access goes
     * through safe calls.
     */
    private var mAuthCode: EditTextWithDelete? = null
    private var getAuthCode: Button? = null
    private var mInputMobileFrame: View? = null
    private var tvCountryCode: TextView? = null
    private var mobileTv: EditTextWithDelete? = null
    private var verifyNext: TextView? = null

    /**
     * Starts from KKUtil's default and is replaced only by the country picker callback. Its code
     * selects the strict check in checkMobile and is sent to "/mobile", while its onCode is shown
     * in the label and sent to "/sms".
     */
    private var mCurrentCountryCode: CountryCodingV2 = KKUtil.createCurrentCountryCode()
    /**
     * One timer instance is reused for every countdown, and its listeners and duration are set
     * again on each start.
     */
    private var mJsTimer = TimerDelegate.newInstance()
    /**
     * Login proceeds only when this returns true, so leaving it null means the next button never
     * logs in.
     */
    var onPolicyAgree: (() -> Boolean)? = null
    /**
     * Only emptiness is checked, so any non-empty text such as "1" passes and the server decides
     * validity.
     */
    private fun checkAuthCode(): Boolean {
        val authCode = mAuthCode?.textString ?: ""

        if (TextUtils.isEmpty(authCode)) {
            ToastView.toastInfo(
                mContext,
                Numb.getContext().getString(R.string.mythic_str_enter_verification_code_alert)
            )
            return false
        }

        return true
    }

    private fun checkMobile(): Boolean {


        val mobile = mobileTv?.textString ?: ""
        // Mainland numbers are validated strictly; other regions only need a non-empty value
        if (mCurrentCountryCode.code == Locale.CHINA.country) {
            if (RegexUtils.isMobileExact(mobile)) {
                return true
            }

            ToastView.toastInfo(mContext, mContext.getString(R.string.mythic_str_illegal_phone_number_hint))
            return false
        }


        // mobile can't be null here because of the elvis fallback, so this only rejects an empty
        // string; "abc" passes for a non-mainland code.
        if (mobile.isNullOrEmpty()) {
            ToastView.toastInfo(
                mContext,
                mContext.getString(R.string.mythic_str_illegal_phone_number_hint_1)
            )
            return false
        }
        return true
    }

    /**
     * Only the code is checked here; the number was validated by the caller in onClick.
     */
    private fun onLogIn() {
        if (!checkAuthCode()) {
            return
        }
        onRegister()
    }

    /**
     * The user is saved before the login callback receives its JSON form, and the Activity is
     * finished last, which closes the panel together with its host.
     */
    private fun onLogInUser(response: AuthUser) {
        AuthInfo.saveLogInUser(response)
        Numb.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        (mContext as Activity).finish()
    }

    /**
     * The channel falls back to an empty string when JChannelUtil returns null, so the "inv"
     * parameter is always sent.
     */
    private fun onRegister() {
        val mobileCode = mAuthCode?.textString ?: ""

        val mobile = mobileTv?.textString ?: ""


        "/mobile".post()
            .addParam("user", mobile)
            .addParam("code", mobileCode)
            .addParam("sms_area", mCurrentCountryCode.code.toString())
            .addParam("inv", JChannelUtil.getChannel(mContext) ?: "")
            .asyncObj(mContext, ModulesClazz(AuthUser::class.java)) { res ->
                res.success { response: AuthUser ->
                    onLogInUser(response)
                }
                res.failure {
                    // The failure message from the network layer is shown as is.
                    ToastView.toastInfo(mContext, it.msg)
                }
                // A cancelled request is reported to the user as a network interruption.
                res.cancel {
                    ToastView.toastInfo(
                        mContext,
                        Numb.getContext().getString(R.string.mythic_str_network_intgerruption_and_check__hint)
                    )
                }
            }
    }


    /**
     * Requests an SMS code for the login type; onClick runs checkMobile first, so no validation is
     * done here.
     */
    private fun onVerify() {


        val mobile = mobileTv?.textString ?: ""

        "/sms".post()
            .addParam("user", mobile)
            .addParam("type", "login")
            .addParam("sms_area", mCurrentCountryCode.onCode)
            .asyncJsonString(mContext) { resultCall ->
                resultCall.successRaw { response ->
                    try {
                        // Exceptions from parsing the raw reply are caught below and shown as a
                        // connection error instead of crashing.
                        onVerifyPars(response)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastView.toastInfo(
                            mContext,
                            Numb.getContext()
                                .getString(R.string.mythic_str_network_connection_exception)
                        )
                    }
                }
                resultCall.failure {
                    ToastView.toastInfo(
                        mContext,
                        it.msg
                    )
                }
                resultCall.cancel {
                    ToastView.toastInfo(
                        mContext,
                        mContext.getString(R.string.mythic_str_network_connection_exception)
                    )
                }
            }
    }


    /**
     * The countdown length is read from the reply's "time" field or the default resource. For
     * example, {"time":60} starts a countdown of 60, and {} uses mythic_base_waiting_time.
     */
    private fun onVerifyPars(response: String) {
        // The button is made unclickable before the countdown and becomes clickable again only in
        // onTheEnd or clear.
        getAuthCode?.isClickable = false

        // Countdown length comes from the response's "time", falling back to the default wait
        startTimer(
            JSONObject(response)
                .optInt("time", Numb.getContext().resources.getInteger(R.integer.mythic_base_waiting_time)).toLong()
        )
    }

    private fun onWeb(title: String, url: String) {
        KKWebViewViewPanel(mContext, mParentView)
            .apply { this.url = url }
            .apply { leftTitle = title }.addToParent(mContentView)
    }

    private fun showContactSever() {
        PresentPackActivity
            .entry(mContext as Activity)
    }

    /**
     * The popup takes the input frame's width and twice its height as the anchor, and both are 0
     * if the frame is missing. The callback updates the label and the shared country code
     * together, so later validation and requests use the new choice.
     */
    private fun showCountryCod(v: View?) {
        val pop = CountryCodePanelPop(mContext)
        pop.w = mInputMobileFrame?.width ?: 0
        pop.mCurrentCountryCode  = mCurrentCountryCode
        pop.anchorHeight = (mInputMobileFrame?.height ?: 0)*2
        pop.callback  = {
            tvCountryCode?.text = it.onCode
            mCurrentCountryCode = it
        }
        XPopup
            .Builder(mContext)
            .hasShadowBg(false)
            .hasBlurBg(false)
            .hasStatusBarShadow(true)
            .hasNavigationBar(false)
            .isDestroyOnDismiss(true)
            .moveUpToKeyboard(false)
            .popupPosition(PopupPosition.Right)
            .asCustom(pop).show()

    }

    /**
     * Both listeners point back at this panel, so ticks land in onTimer and completion lands in
     * onTheEnd.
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
     * No animation is played; the content view is simply made visible.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        mContentView?.visibility = View.VISIBLE
    }

    override fun getLayoutId(): Int {

        return R.layout.mythic_mobile_v2_login_view_holder
    }

    /**
     * Binds every view and shows the current country code before the listeners are attached.
     */
    override fun initView() {
        mAuthCode = mContentView?.findViewById(R.id.edt_mobile_reg_et)
        getAuthCode = mContentView?.findViewById(R.id.btn_mobile_reg_code)
        mInputMobileFrame = mContentView?.findViewById(R.id.mMobileInputFrame)
        tvCountryCode = mContentView?.findViewById(R.id.tvCountryCode)
        tvCountryCode?.text =  mCurrentCountryCode.onCode
        mobileTv = mContentView?.findViewById(R.id.mobileTv)
        verifyNext = mContentView?.findViewById(R.id.txt_mobile_verify_next)
        // Both text watchers compute the same state: next is marked selected only while the number
        // and the code are both non-empty, for example "138…" with an empty code gives false.
        mAuthCode?.setOnAfterTextChanged {
            verifyNext?.isSelected = !mobileTv?.textString.isNullOrEmpty() && !mAuthCode?.textString
                .isNullOrEmpty()
        }


        mobileTv?.setOnAfterTextChanged {
            verifyNext?.isSelected = !mobileTv?.textString.isNullOrEmpty() && !mAuthCode?.textString
                .isNullOrEmpty()
        }

        // One listener is attached to all four ids, and onClick dispatches on the view id.
        arrayOf(
            R.id.contact_sever,
            R.id.txt_mobile_verify_next,
            R.id.mCountryCode,
            R.id.btn_mobile_reg_code,
        ).forEach { mContentView?.findViewById<View>(it)?.setOnClickListener(this) }

    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        return params
    }

    override fun onClick(v: View?) {
        when (v?.id) {


            R.id.txt_mobile_verify_next -> {
                if (!checkMobile()) {
                    return
                }
                if (!checkMobile()) {
                    return
                }

                // A false result or a null callback stops the login silently at this point.
                if (onPolicyAgree?.invoke() == true) {
                    onLogIn()
                }
            }
            R.id.contact_sever -> {
                // Debouncing ignores rapid repeated taps on the contact entry.
                if (DebouncingUtils.isValid(v)) {
                    showContactSever()
                }
            }
            // The number must pass checkMobile before an SMS code is requested.
            R.id.btn_mobile_reg_code -> {
                if (!checkMobile()) {
                    return
                }
                onVerify()


            }

            R.id.mCountryCode -> {
                showCountryCod(v)
            }


        }
    }

    /**
     * Runs when the countdown finishes; it re-enables the button and switches it to the reget
     * label.
     */
    override fun onTheEnd() {
        getAuthCode?.isClickable = true
        getAuthCode?.setText(R.string.mythic_str_reget)
    }

    /**
     * Each tick writes the remaining counter into the formatted reget string.
     */
    override fun onTimer(counter: Long) {
        getAuthCode?.text =
            Numb.getContext()
                .getString(
                    R.string.mythic_str_reget_verification_code_count_down,
                    counter.toString()
                )

    }

    /**
     * Stopping the timer after detaching keeps it from updating views of a removed panel.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        stopTimer()
    }

    override fun removeFromParent() {
        super.removeFromParent()

        stopTimer()
    }

    /**
     * Stops any running countdown, re-enables the code button and empties both inputs, which also
     * resets the next button's selected state through the text watchers.
     */
    fun clear() {
        stopTimer()
        getAuthCode?.isClickable = true
        mobileTv?.setText("")
        mAuthCode?.setText("")
    }
}
