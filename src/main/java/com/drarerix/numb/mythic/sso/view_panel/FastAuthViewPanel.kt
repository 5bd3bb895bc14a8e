/*
 * Shows a full-screen quick login panel inside a host activity that must implement AuthEventProxy.
 * The agreement checkbox reads and writes the proxy's consent flag. Every click goes through
 * onClick: account login hands off via onAccountLogin and removes the panel, the terms and policy
 * links open WebViewActivity, and the guest button posts "/tourist" only when consent is given. On
 * success, onLogInUser broadcasts completion locally, saves the user, reports the JSON to
 * userEvent and finishes the activity.
 */
package com.drarerix.numb.mythic.sso.view_panel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.blankj.utilcode.util.GsonUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.internet.WebViewActivity
import com.drarerix.numb.mythic.sso.AuthEventProxy
import com.drarerix.numb.mythic.sso.receiver.AuthFinishReceiver
import com.drarerix.numb.mythic.utils_extra.instrue.JChannelUtil
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.AbsViewPanel
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelView
import com.drarerix.numb.mythic.wouns.utils.ToastView
import com.drarerix.numb.mythic.wouns.utils.goneAlphaAnimation
import com.drarerix.numb.mythic.wouns.utils.visibleFromLeftAnimation
import com.drarerix.numb.mythic.wouns.variables.VarPath
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo
import com.drarerix.numb.mythic.wouns.variables.models.AuthUser

/**
 * mContext is cast to AuthEventProxy and Activity without checks, so any other context throws
 * ClassCastException.
 */
class FastAuthViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener {
    /**
     * Null until initView runs; the guest button reads it to decide whether login may proceed.
     */
    private var mCheckBox :CheckBox? = null

    /*** 账号登录 */
    var onAccountLogin:(() -> Unit)? = null

    override fun getLayoutId(): Int  = R.layout.mythic_fast_login_dialog

    override fun initView() {
        mCheckBox = mContentView?.findViewById(R.id.main_july_mobile_reg_rb)
        // The initial state comes from the proxy. The listener is attached afterwards, so this
        // assignment does not write back.
        mCheckBox?.isChecked = (mContext as AuthEventProxy).isUserAgree()
        mCheckBox?.setOnCheckedChangeListener{_, b: Boolean -> (mContext as AuthEventProxy).setUserAgree(b) }
        val views = intArrayOf(
            R.id.btn_dialog_s,
            R.id.btn_mobile_reg_clause,
            R.id.btn_mobile_reg_policy,
            R.id.btn_dialog,
            R.id.btn_tip,
            R.id.play_page_back
        )
        // Ids missing from the layout are skipped by the safe calls.
        for (v in views) mContentView?.findViewById<View>(v)?.setOnClickListener(this)
    }

    /**
     * Fades out the previous panel while this one slides in from the left.
     */
    override fun enterInAnim(mPreView: ViewPanelView?) {
        mPreView?.goneAlphaAnimation()
        mContentView?.visibleFromLeftAnimation()
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        // Keeps the base params and overrides only gravity and size, so the panel fills its
        // parent.
        val layoutParams = super.layoutParams()
        layoutParams.gravity = Gravity.CENTER
        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
        return layoutParams
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_dialog -> {
                onAccountLogin?.invoke()
                removeFromParent()
            }
            R.id.btn_tip -> { WebViewActivity.entry(mContext, Numb.getContext().getString(R.string.mythic_str_service_terms), url = VarPath.serviceIdeal()) }
            R.id.btn_mobile_reg_policy -> { WebViewActivity.entry(mContext, Numb.getContext().getString(R.string.mythic_str_privacy_policy), url = VarPath.registerProtocol()) }
            R.id.btn_dialog_s -> {
                // Only an explicit false blocks. A null checkbox gives null, which is unequal to
                // false, so login goes ahead.
                if (mCheckBox?.isChecked == false) {
                    Toast.makeText(Numb.getContext(), Numb.getContext().resources.getString(R.string.mythic_tip), Toast.LENGTH_LONG).show()
                    return
                }
                touristLogin()
            }
            R.id.btn_mobile_reg_clause -> { WebViewActivity.entry(mContext, Numb.getContext().getString(R.string.mythic_str_service_terms), url = VarPath.serviceIdeal()) }
            R.id.play_page_back -> removeFromParent()
        }
    }

    /**
     * Sends the channel as "inv", or an empty string when there is none. The response is parsed as
     * AuthUser and routed to the success, failure or cancel handlers.
     */
    private fun touristLogin() {
        "/tourist".post()
            .addParam("inv", JChannelUtil.getChannel(mContext) ?: "")
            .asyncObj<AuthUser>(mContext, ModulesClazz(AuthUser::class.java)) { res ->
                success(res) { onLogInUser(it) }
                // Failure shows the message from the response; cancel shows a generic network
                // error.
                failure(res) { ToastView.toastInfo(Numb.getContext(), it.msg) }
                cancel(res) { ToastView.toastInfo(Numb.getContext(), Numb.getContext().getString(R.string.mythic_str_network_connection_exception)) }
            }
    }

    /**
     * Broadcast, save, toast and callback all run before the host activity is finished.
     */
    private fun onLogInUser(response: AuthUser?) {
        /** 发送广播 */
        LocalBroadcastManager.getInstance(Numb.getContext()).sendBroadcast(Intent(Numb.getContext(), AuthFinishReceiver::class.java).apply {
            // The action string and the LogInFinish extra are what AuthFinishReceiver receives.
            // LocalBroadcastManager matches registered receivers by action.
            this.setAction("AuthFinishReceiver")
            this.putExtra("LogInFinish", true)
        })
        /** 保存登录信息*/
        AuthInfo.saveLogInUser(response)
        ToastView.toastInfo(mContext, mContext.getString(R.string.mythic_str_login_success_hint))
        Numb.userEvent().onLogInCallBack(GsonUtils.toJson(response))
        (mContext as Activity).finish()
    }
}
