/*
 * Binds a phone number to the account through two posts: "/sms" sends a verification code to the
 * entered number, and "/bind" submits the number with that code. A country code chosen in a side
 * panel sets both how the number is checked and the "sms_area" parameter. After the SMS request
 * succeeds, the "time" in its response drives a countdown through TimerDelegate; this class is
 * both its tick listener and its end listener. The bind button is enabled only while both inputs
 * are non-empty. The isBindOver callback gets true after a successful bind and false on every
 * dismissal, so a successful bind reports true and then false.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.profile.account_band

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.RegexUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.utils.KKUtil
import com.drarerix.numb.mythic.utils.country_code.CountryCodePanelPop
import com.drarerix.numb.mythic.utils.country_code.CountryCodingV2
import com.drarerix.numb.mythic.wouns.cus_views.EditTextWithDelete
import com.drarerix.numb.mythic.wouns.utils.hideSysUI
import com.drarerix.numb.mythic.wouns.utils.toastInfo
import com.drarerix.numb.mythic.wouns.utils.timer.EndTimerListener
import com.drarerix.numb.mythic.wouns.utils.timer.ITimerListener
import com.drarerix.numb.mythic.wouns.utils.timer.TimerDelegate

import java.util.Locale

import org.json.JSONObject

class AccountBandWithMobileDialog : DialogFragment(), ITimerListener, EndTimerListener {

    private var mAuthCode: TextView? = null
    private var mobileBanding: Button? = null
    private var mobileTvInput: EditTextWithDelete? = null
    private var mAuthCodeInput: EditTextWithDelete? = null

    private var mCountryCode: TextView? = null
    private var mobileTvInputFrame: View? = null

    /**
     * One timer serves every SMS request, and startTimer reconfigures it each time.
     */
    private var mJsTimer: TimerDelegate = TimerDelegate.newInstance()
    /**
     * Replaced by the country panel's callback; its code decides validation in checkMobile and is
     * sent as "sms_area".
     */
    private var mCurrentCountryCode: CountryCodingV2 = KKUtil.createCurrentCountryCode()
    private var mType = ""


    /**
     * Invoked with true only from the bind success branch, and with false from onDismiss.
     */
    private var isBindOver: ((Boolean) -> Unit)? = null
    /**
     * setStyle runs in onCreate because it must be applied before the dialog is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Account_Band_With_Mobile_Dialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.mythic_july_account_band_with_mobile_pop, container, false)
    }


    override fun onStart() {
        super.onStart()
        // Runs in onStart because the dialog's window exists by then.
        DialogHelper.setDialogTheme(dialog?.window)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mobileBanding = view.findViewById(R.id.btn_mobile_banding)

        mobileTvInputFrame = view.findViewById(R.id.mInputMobileFrame)
        mCountryCode = view.findViewById(R.id.tvCountryCode)

        mAuthCode = view.findViewById(R.id.btn_mobile_reg_code)
        mAuthCodeInput = view.findViewById(R.id.edt_mobile_reg_et)
        mobileTvInput = view.findViewById(R.id.mobileTv)

        // A tap on the root view, outside any child that handles its own clicks, closes the
        // dialog.
        view.setOnClickListener {
            dismiss()
        }
        mCountryCode?.text = mCurrentCountryCode.onCode
        mCountryCode?.setOnClickListener {
            // DebouncingUtils.isValid rejects rapid repeated clicks on the same view, so one tap
            // opens one panel.
            if (DebouncingUtils.isValid(it)) {
                showCountryCode()
            }
        }

        mAuthCode?.setOnClickListener {
            if (DebouncingUtils.isValid(it)) {
                // The number is validated before any SMS request is sent.
                if (!checkMobile()) {
                    return@setOnClickListener
                }
                onVerify()

            }
        }

        mobileBanding?.setOnClickListener {
            if (DebouncingUtils.isValid(it)) {
                onBanding()
            }
        }

        // Both text watchers apply the same rule, so the button state follows whichever field
        // changed last.
        mobileTvInput?.editor?.setOnAfterTextChanged {
            val mobile = mobileTvInput?.textString ?: ""
            val authCode = mAuthCodeInput?.textString ?: ""
            mobileBanding?.isEnabled = mobile.isNotEmpty() && authCode.isNotEmpty()
        }

        mAuthCodeInput?.editor?.setOnAfterTextChanged {
            val mobile = mobileTvInput?.textString ?: ""
            val authCode = mAuthCodeInput?.textString ?: ""
            mobileBanding?.isEnabled = mobile.isNotEmpty() && authCode.isNotEmpty()
        }
    }


    /**
     * Numbers for China (code equal to Locale.CHINA.country) must pass the exact mainland mobile
     * regex; any other country only needs non-empty text. For example, "12345" fails under China
     * but passes under any other code.
     */
    private fun checkMobile(): Boolean {
        val mobile = mobileTvInput?.textString ?: ""
        if (mCurrentCountryCode.code == Locale.CHINA.country) {
            val isMobile = RegexUtils.isMobileExact(mobile)
            if (!isMobile) {
                Numb.context
                    .toastInfo(Numb.context.getString(R.string.mythic_str_illegal_phone_number_hint))
            }
            return isMobile
        }
        if (mobile.isEmpty()) {
            Numb.context
                .toastInfo(Numb.context.getString(R.string.mythic_str_illegal_phone_number_hint_1))
            return false
        }

        return true
    }


    /**
     * No local validation happens here; the only guard is the bind button, which is disabled while
     * either field is empty.
     */
    private fun onBanding() {
        val user = mobileTvInput?.textString ?: ""
        val code = mAuthCodeInput?.textString ?: ""

        "/bind".post().addParam("user", user).addParam("code", code)
            .asyncJsonString(requireActivity(), true) {
                // Reports true before dismissing, and the dismissal then reaches onDismiss, which
                // reports false.
                it.successRaw { result ->
                    Numb.context
                        .toastInfo(Numb.context.getString(R.string.mythic_str_binding_success_hint))
                    isBindOver?.invoke(true)
                    dismiss()
                }
                // The server's error message is shown as given.
                it.failure { error ->
                    Numb.context.toastInfo(error.msg)
                }
                it.cancel {
                    Numb.context
                        .toastInfo(Numb.context.getString(R.string.mythic_str_network_connection_exception))
                }
            }
    }

    /**
     * Requests a code of type "bind" for the entered number, in the area of the current country
     * code.
     */
    private fun onVerify() {
        val user = mobileTvInput?.textString ?: ""

        "/sms".post().addParam("user", user).addParam("type", "bind")
            .addParam("sms_area", mCurrentCountryCode.code)
            .asyncJsonString(requireActivity()) {
                it.successRaw {
                    // A response that cannot be parsed is shown to the user as a network error.
                    try {
                        onVerifyPars(it)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Numb.context
                            .toastInfo(Numb.context.getString(R.string.mythic_str_network_connection_exception))
                    }
                }
                it.failure {
                    Numb.context.toastInfo(it.msg)
                }
                it.cancel {
                    Numb.context
                        .toastInfo(Numb.context.getString(R.string.mythic_str_network_connection_exception))
                }
            }
    }

    /**
     * Makes the code button unclickable while the countdown runs. A response of {"time":60} starts
     * a countdown from 60; a missing "time" gives 0 through optInt.
     */
    private fun onVerifyPars(response: String) {
        this.mAuthCode?.isClickable = false
        this.mobileBanding?.isClickable = true
        val jsonObj = JSONObject(response)
        val outTime = jsonObj.optInt("time")
        mType = jsonObj.optString("type")
        startTimer(outTime.toLong())
    }

    /**
     * Shows the remaining counter inside the re-send label on each tick.
     */
    override fun onTimer(counter: Long) {
        mAuthCode?.text =
            Numb.context.getString(R.string.mythic_str_reget_verification_code_count_down, "$counter")
    }

    /**
     * Makes the code button clickable again and resets its label, and makes the bind button
     * unclickable.
     */
    override fun onTheEnd() {
        mAuthCode?.isClickable = true
        mobileBanding?.isClickable = false
        mAuthCode?.setText(R.string.mythic_str_reget)
    }


    /**
     * The panel takes the width of the mobile input frame (0 if that view is absent) and opens
     * from the right. It starts on the current code, and its callback updates both the label and
     * the stored code.
     */
    private fun showCountryCode() {

        val pop = CountryCodePanelPop(requireContext()).apply {
            w = mobileTvInputFrame?.width ?: 0
            mCurrentCountryCode = this@AccountBandWithMobileDialog.mCurrentCountryCode
            callback = {
                mCountryCode?.text = it.onCode
                this@AccountBandWithMobileDialog.mCurrentCountryCode = it
            }
        }



        XPopup.Builder(requireContext())
            .hasShadowBg(false)
            .hasBlurBg(false)
            .hasStatusBarShadow(true)
            .hasNavigationBar(false)
            .isDestroyOnDismiss(true)
            .moveUpToKeyboard(false)
            .popupPosition(PopupPosition.Right)
            .asCustom(pop)
            .show()
    }

    /**
     * requireActivity throws once the fragment is detached, so that failure is caught to let the
     * timer stop and the callback still run.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        try {
            requireActivity().hideSysUI()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // Stopping here keeps the countdown from updating views after the dialog is gone.
        stopTimer()
        isBindOver?.invoke(false)
    }
    /**
     * Both listeners are reattached before each start, and the countdown runs from the response's
     * duration.
     */
    private fun startTimer(time: Long) {
        mJsTimer.setTimerListener(this)
        mJsTimer.setEndTimerListener(this)
        mJsTimer.setDuration(time)
        mJsTimer.setIsCountDown(true)//是否倒计时
        mJsTimer.startTimer()
    }

    /**
     * 停止计时器
     */
    private fun stopTimer() {
        mJsTimer.stopTimer()
    }

    /**
     * Set by the host to learn the outcome; it may be set to null.
     */
    fun setBindOver(isBindOver: ((Boolean) -> Unit)?) {
        this.isBindOver = isBindOver
    }

    fun isBindOver(): ((Boolean) -> Unit)? {
        return isBindOver
    }

    companion object {
        /**
         * Creates the dialog with an empty arguments bundle, since it needs no inputs.
         */
        fun newInstance(): AccountBandWithMobileDialog {

            val args = Bundle()

            val fragment = AccountBandWithMobileDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
