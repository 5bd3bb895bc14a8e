/*
 * Shows an account-and-password login form inside a panel hosted by an Activity, and sends the two
 * fields to "/login". While the user types, the login button's selected state tracks whether both
 * fields are filled, and that same check gates the login click. On success the panel sends a local
 * "AuthFinishReceiver" broadcast, stores the user, passes it as JSON to the user-event callback
 * and finishes the Activity. initView must run before the field references are non-null, and the
 * host supplies the optional policy, forget and register callbacks.
 */
package com.drarerix.numb.mythic.sso.view_panel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.sso.AuthEventProxy
import com.drarerix.numb.mythic.sso.receiver.AuthFinishReceiver
import com.drarerix.numb.mythic.token_bag.PresentPackActivity
import com.drarerix.numb.mythic.wouns.cus_views.EditTextWithDelete
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.AbsViewPanel
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelView
import com.drarerix.numb.mythic.wouns.utils.ToastView
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo
import com.drarerix.numb.mythic.wouns.variables.models.AuthUser

class AccountLoginViewPanel(
    context: Context,
    mParentView: ViewGroup,
) : AbsViewPanel(context, mParentView), View.OnClickListener {

    private var loginPass: EditTextWithDelete? = null
    private var loginAccount: EditTextWithDelete? = null
    private var btnLogin: TextView? = null

    /**
     * Optional gate checked before any request: null lets login proceed, true proceeds, false
     * aborts silently.
     */
    var onPolicyAgree: (() -> Boolean)? = null

    /**
     * True only when both fields hold text; a missing view counts as empty, so account "a" with an
     * empty password gives false.
     */
    private fun check(): Boolean {
        return loginPass?.textString.orEmpty().isNotEmpty() && loginAccount?.textString.orEmpty().isNotEmpty()
    }

    /**
     * Run from onClick; when left null, tapping the matching link does nothing.
     */
    var forgetAction: (() -> Unit)? = null
    var registerAction: (() -> Unit)? = null

    /**
     * Steps run in this order: broadcast, save, callback, then finish. The cast throws if the
     * panel's context is not an Activity.
     */
    private fun onLogInUser(response: AuthUser) {
        LocalBroadcastManager.getInstance(Numb.getContext()).also {
            val intent = Intent(Numb.getContext(), AuthFinishReceiver::class.java)
            intent.action = "AuthFinishReceiver"
            intent.putExtra("LogInFinish", true)
            it.sendBroadcast(intent)
        }
        AuthInfo.saveLogInUser(response)
        Numb.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        (mContext as Activity).finish()
    }

    private fun onLogin() {

        // Without a gate the request is sent; a gate that returns false stops it before any
        // network call.
        if (onPolicyAgree != null && onPolicyAgree?.invoke() == false) {
            return
        }

        /**
         * 账号密码登录
         */
        post("/login")
            .addParam("user", loginAccount?.textString.orEmpty())
            .addParam("pass", loginPass?.textString.orEmpty())
            .asyncObj<AuthUser>(mContext, ModulesClazz(AuthUser::class.java)) { res ->

                success(res) { response ->
                    onLogInUser(response)
                }

                // Shows the failure message carried in the result.
                failure(res) {
                    ToastView.toastInfo(
                        mContext,
                        it.msg
                    )
                }

                // A cancelled request shows the local network-interruption hint rather than a
                // server message.
                cancel(res) {
                    ToastView.toastInfo(
                        mContext,
                        Numb.getContext().getString(R.string.mythic_str_network_intgerruption_and_check__hint)
                    )
                }
            }
    }

    private fun showContactSever() {
        PresentPackActivity.entry(mContext as Activity)
    }

    override fun getLayoutId(): Int {
        return R.layout.mythic_account_v2_login_view_holder
    }

    fun clear() {
        loginPass?.setText("")
        loginAccount?.setText("")
    }

    override fun initView() {

        btnLogin = mContentView?.findViewById(R.id.btn_login)
        loginPass = mContentView?.findViewById(R.id.ext_pass)
        loginAccount = mContentView?.findViewById(R.id.ext_account)

        // Prefills only the first saved account, and only for an auth host in login mode; the
        // non-null assertion throws if the list is null.
        if (mContext is AuthEventProxy && (mContext as AuthEventProxy).isAuthLogin()) {
            val accountList = AuthInfo.getAccountList()!!
            if (accountList.isNotEmpty()) {
                loginAccount?.setText(accountList[0].user.orEmpty())
            }
        }

        // Each edit in either field recomputes the button state, so it always reflects both
        // fields.
        loginAccount?.setOnAfterTextChanged {
            btnLogin?.isSelected = check()
        }
        loginPass?.setOnAfterTextChanged {
            btnLogin?.isSelected = check()
        }

        // 联系客服/找回密码/注册/登录
        intArrayOf(
            R.id.contact_sever,
            R.id.ll_forget,
            R.id.ll_register,
            R.id.btn_login,
        ).forEach {
            // All four views route to this panel's onClick.
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    /**
     * Keeps the inherited height but centres the panel and stretches it to the parent's width.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().also {
            it.gravity = Gravity.CENTER
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * Entering has no animation; the content is simply made visible.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        mContentView?.visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.contact_sever -> {
                // Repeated taps on the contact view are debounced, so the gift-pack screen opens
                // once per valid tap.
                if (DebouncingUtils.isValid(v)) {
                    showContactSever()
                }
            }

            R.id.ll_forget -> {
                forgetAction?.let {
                    it()
                    return
                }
            }

            R.id.ll_register -> {
                registerAction?.let {
                    it()
                    return
                }
            }

            R.id.btn_login -> {
                // The button stays clickable when not selected, so the fields are checked again
                // here.
                if (check()) {
                    onLogin()
                }
            }
        }
    }
}
