/*
 * Collects an account, a password and its confirmation, checks them locally and posts them to
 * /register. A successful reply is stored as the logged-in user and passed as JSON to
 * Numb.userEvent(), and then every panel is removed. The agreement checkbox reads and writes the
 * host context's agree flag, so that context must implement AuthEventProxy or the casts throw. The
 * back button removes only this panel. The policy and service links open a KKWebViewViewPanel on
 * top of it.
 */
package com.drarerix.numb.mythic.sso.view_panel

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.Toast
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.drarerix.numb.mythic.internet.view_holder.KKWebViewViewPanel
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.sso.AuthEventProxy
import com.drarerix.numb.mythic.utils_extra.instrue.JChannelUtil
import com.drarerix.numb.mythic.wouns.cus_views.EditTextWithDelete
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.AbsViewPanel
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelView
import com.drarerix.numb.mythic.wouns.utils.ToastView
import com.drarerix.numb.mythic.wouns.utils.goneAlphaAnimation
import com.drarerix.numb.mythic.wouns.utils.visibleFromLeftAnimation
import com.drarerix.numb.mythic.wouns.variables.VarPath
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo
import com.drarerix.numb.mythic.wouns.variables.models.AuthUser

class SignUpViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener {

    private var mAccountTv:EditTextWithDelete?= null
    private var mPassTv: EditTextWithDelete? = null
    private var mConfirmPassTv: EditTextWithDelete? = null
    private var mCheckbox: CheckBox?=null
    private var isCheckBoxChecked:Boolean = false


    /**
     * Runs goneAlphaAnimation on the panel being left, if there is one, and
     * visibleFromLeftAnimation on this panel's content.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleFromLeftAnimation()
    }


    override fun getLayoutId(): Int = R.layout.mythic_register_account_v2_view_holder

    /**
     * Looks up views inside mContentView, so it must run after the layout from getLayoutId is
     * inflated; a missing id just leaves that field null.
     */
    override fun initView() {
        mAccountTv = mContentView?.findViewById(R.id.mAccountTv)
        mPassTv = mContentView?.findViewById(R.id.ext_pass)
        mConfirmPassTv = mContentView?.findViewById(R.id.cs_confirm_pass)

        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        // The stored agreement is applied before the listener is attached, so restoring it does
        // not write the same value back through setUserAgree.
        mCheckbox?.apply {
            isChecked = (mContext as AuthEventProxy).isUserAgree()
        }
        mCheckbox?.setOnCheckedChangeListener { _, isChecked ->
            (mContext as AuthEventProxy).setUserAgree(isChecked)
        }
        // All five clickable ids are routed to onClick; an id not present in the layout is skipped
        // by the safe call.
        intArrayOf(R.id.cs_page_back, R.id.cs_login, R.id.btn_tip,R.id.tv_server, R.id.tv_policy).forEach {
            mContentView?.findViewById<View>(it)?.setOnClickListener(this)
        }
    }

    /**
     * Starts from the base class params and makes the panel fill its parent, centered.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.cs_page_back-> {
                removeFromParent()
            }
            R.id.cs_login -> {
                //go to register
                onRegister()
            }
            // btn_tip and tv_policy both open the policy page; each of the three link buttons
            // ignores a tap that DebouncingUtils reports as a repeat.
            R.id.btn_tip->{
                if (DebouncingUtils.isValid(v)) {
                   onPolicy()
                }
            }
            R.id.tv_server-> {
                if (DebouncingUtils.isValid(v)) {
                    onServer()
                }
            }
            R.id.tv_policy-> {
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }
        }
    }

    /**
     * Success path of onRegister: saves the returned user, shows the success toast, sends the user
     * as JSON to the login callback, then removes all panels rather than only this one.
     */
    private fun onLogInUser(response: AuthUser) {
        AuthInfo.saveLogInUser(response)
        ToastView.toastInfo(
            mContext,
            Numb.getContext().getString(R.string.mythic_str_register_success)
        )
        Numb.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        removeAllFromParent()
    }

    private fun onPolicy() {
        KKWebViewViewPanel(mContext, mParentView)
            .apply { url = VarPath.policyIdeal() }
            .apply { leftTitle = AppUtils.getAppName() }
            .addToParent(mContentView)
    }

    /**
     * Checks run in order, and the first one that fails shows its hint and stops: agreement
     * unchecked, empty account or password, empty confirmation, then mismatch. For example, "abc"
     * confirmed as "abd" stops at the mismatch and no request is sent.
     */
    private fun onRegister() {
        val account = mAccountTv?.textString ?: ""
        val password = mPassTv?.textString ?: ""
        val confirmPassword = mConfirmPassTv?.textString ?: ""

        // If the checkbox view is null, the comparison is false and the agreement check is
        // skipped.
        if (mCheckbox?.isChecked == false) {
            Toast.makeText(mContext, mContext.getString(R.string.mythic_tip), Toast.LENGTH_LONG).show()
            return
        }
        if (account.isEmpty() || password.isEmpty()) {
            ToastView.toastInfo(mContext, Numb.getContext().getString(R.string.mythic_str_name_or_password_not_null_hint))
            return
        }
        if (confirmPassword.isEmpty()) {
            ToastView.toastInfo(mContext, Numb.getContext().getString(R.string.mythic_str_comfirm_password_title))
            return
        }
        if (confirmPassword != password) {
            ToastView.toastInfo(mContext, Numb.getContext().getString(R.string.mythic_str_password_unequal_hint))
            return
        }
        // By this point verify carries the same text as pass; a null channel is sent as an empty
        // inv value.
        post("/register")
            .addParam("user", account)
            .addParam("pass", password)
            .addParam("verify", confirmPassword)
            .addParam("inv", JChannelUtil.getChannel(mContext) ?: "")
            .asyncObj(null, ModulesClazz(AuthUser::class.java)) { result ->
                result.success { response ->
                    onLogInUser(response)
                }

                // A server failure shows the returned message, while a cancellation shows a
                // generic network error instead.
                result.failure {
                    ToastView.toastInfo(Numb.getContext(), it.msg)
                }

                result.cancel {
                    ToastView.toastInfo(Numb.getContext(), Numb.getContext().getString(R.string.mythic_str_network_connection_exception))
                }
            }
    }

    /**
     * Works like onPolicy but loads the URL from VarPath.serviceIdeal().
     */
    private fun onServer() {
        KKWebViewViewPanel(mContext, mParentView)
            .apply { url = VarPath.serviceIdeal() }
            .apply { leftTitle = AppUtils.getAppName() }
            .addToParent(mContentView)
    }


}
