/*
 * Shows a picker of saved accounts and signs in with the stored token of the chosen account.
 * initView loads the saved accounts into mLs, newest first. The popup list shares that same list
 * object, so deletions made there change mLs and are written back through AuthInfo.setAccounts.
 * The login button first passes through showProtocol, then posts to /token unless the chosen
 * account is already the current user. On success it broadcasts completion, saves the user and
 * finishes the Activity. The other-login button, a 400 response, or deleting the last account
 * hands over to AuthViewPanel.
 */
package com.drarerix.numb.mythic.sso.user_account_switch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.sso.AuthAlertDialog
import com.drarerix.numb.mythic.sso.receiver.AuthFinishReceiver
import com.drarerix.numb.mythic.sso.view_panel.AuthViewPanel
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.AbsViewPanel
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelRootView
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelView
import com.drarerix.numb.mythic.wouns.utils.ToastView
import com.drarerix.numb.mythic.wouns.utils.goneAlphaAnimation
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo
import com.drarerix.numb.mythic.wouns.variables.models.AuthUser

class TokenAuthViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), View.OnClickListener {
    private var mUserList: View? = null
    private var mDropIcon: View? = null
    private var username: TextView? = null
    /**
     * Accounts, newest first. The popup is given this same instance, so edits from either side are
     * seen by both. The list is persisted on delete, on login success and when the panel is
     * removed.
     */
    private val mLs: MutableList<AuthUser> = mutableListOf()
    /**
     * Index into mLs of the account shown in username. It stays 0 on an empty list, so readers
     * check it against mLs.lastIndex first.
     */
    private var selectedItemPosition = 0
    private var mAdapter: ArrayAdapter<AuthUser>? = null

    private fun intoLogin() {
        AuthViewPanel(mContext, mParentView).addToParent(mContentView)
    }

    /**
     * Sorts ascending by lastLogInTime, then reverses: times 5, 9, 2 come out as 9, 5, 2. The !!
     * throws if AuthInfo returns no list.
     */
    private fun onAccountList(): List<AuthUser> {
        val accountList = AuthInfo.getAccountList()!!
        //sort 排序  时间最后的 最前面
        //lastLogInTime
        if (accountList.size > 1) {
            accountList.sortBy { it.lastLogInTime }
        }
        return accountList.reversed()
    }

    private fun onDelete(position: Int) {
        mAdapter?.let {
            val item = it.getItem(position)
            it.remove(item)
        }
        if (mLs.isEmpty()) {
            //删除所有账号，进入登录页面
            intoLogin()
        }
    }

    private fun onLogIn(token: String, uid: String) {
        // Exchanges the saved uid and token for a fresh AuthUser. A failure shows the server
        // message and reopens full login only for code 400. A cancel shows the network-error text.
        post("/token")
            .addParam("uid", uid)
            .addParam("token", token)
            .asyncObj(mContext, ModulesClazz(AuthUser::class.java)) { resultCall ->
                resultCall.success { response ->
                    onLogInUser(response)
                }
                resultCall.failure {
                    ToastView.toastInfo(Numb.context, it.msg)
                    if (it.code == 400) {
                        intoLogin()
                    }
                }
                resultCall.cancel {
                    ToastView.toastInfo(Numb.context, Numb.context.getString(R.string.mythic_str_network_connection_exception))
                }
            }

    }


    private fun onLogInUser(user: AuthUser) {
        // Runs in this order: broadcast completion, save the user, pass its JSON to the user
        // event, persist mLs, then finish. The cast at the end requires mContext to be an
        // Activity, or it throws ClassCastException.
        val localBroadcastManager = LocalBroadcastManager.getInstance(Numb.context)
        val intent = Intent(Numb.context, AuthFinishReceiver::class.java)
        intent.action = "AuthFinishReceiver"
        intent.putExtra("LogInFinish", true)
        localBroadcastManager.sendBroadcast(intent)
        AuthInfo.saveLogInUser(user)
        Numb.userEvent().onLogInCallBack(GsonUtils.toJson(user))
        AuthInfo.setAccounts(mLs)
        (mContext as Activity).finish()

    }

    private fun onShowPop() {
        mDropIcon?.isSelected = true
        val popupView = LayoutInflater.from(mContext).inflate(R.layout.mythic_july_history_account_view_pop, null)
        val view = popupView.findViewById<ViewPanelRootView>(R.id.mContentP)
        // Overriding onAccountList hands the popup mLs itself, so its deletions act on this
        // panel's list.
        val holder = object : HistoryAccountViewPanel(mContext, view) {
            override fun onAccountList(): List<AuthUser> {
                return mLs
            }
        }
        // The popup matches the account row's width, or 0 if that row was not found, and is 160dp
        // tall.
        holder.mViewWidth = mUserList?.width ?: 0
        holder.mViewHeight = SizeUtils.dp2px(160f)
        view.addViewHolder(this, holder)
        val window = PopupWindow(popupView, holder.mViewWidth, holder.mViewHeight)
        // A null index keeps the current selection. Any other index becomes the selection, its
        // name is shown and the popup closes.
        holder.onAction = {
            val tmpIndex = (it) ?: selectedItemPosition
            selectedItemPosition = tmpIndex
            username?.text = mLs[selectedItemPosition].user
            window.dismiss()
        }
        // A null index means nothing was deleted. Deleting the selected entry removes it, then
        // resets the selection to index 0 and shows that name. Deleting an entry above the
        // selected one moves the selection up one row, so it keeps the same account.
        holder.onItemDeleteAction = { tmpIndex ->
            if (tmpIndex != null) {
                mLs.remove(mLs[tmpIndex])
                // Persisted at once, so a deletion is kept even if login never completes.
                AuthInfo.setAccounts(mLs)
                //选中删除的时，更改显示选中值为默认选中值
                if (tmpIndex == selectedItemPosition && mLs.isNotEmpty()) {
                    selectedItemPosition = 0
                    username?.text = mLs[selectedItemPosition].user
                } else if (tmpIndex < selectedItemPosition) {
                    selectedItemPosition--
                }
                // Removing the last entry skips the first branch above because mLs is then empty;
                // this closes the popup and switches to full login.
                if (mLs.isEmpty()) {
                    //删除所有账号，进入登录页面
                    window.dismiss()
                    intoLogin()
                }
            }
        }
        // Clears the drop icon's selected state set when the popup opened, however the popup is
        // closed.
        window.setOnDismissListener {
            mDropIcon?.isSelected = false
        }
        // With a background drawable set and outside touches allowed, a tap outside the popup
        // dismisses it.
        window.isOutsideTouchable = true
        window.isTouchable = true
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.animationStyle = android.R.anim.fade_in
        // Anchored under the account row, 10 pixels lower.
        window.showAsDropDown(mUserList, 0, 10)
    }


    /**
     * 显示协议
     */
    private fun showProtocol(mCallBack: (() -> Unit)?) {
        // The agreement dialog appears only when a non-empty protocol is configured and this is
        // the first launch. Otherwise the callback runs straight away at the end.
        val gameConfig = Numb.configurator.getGameApiUrl()
        if (gameConfig != null && !gameConfig.protocol.isNullOrEmpty() && gameConfig.protocol!!.isNotEmpty()) {
            if (Numb.configurator.isFirstLaunched) {
                val dialog = AuthAlertDialog(mContext)
                XPopup.Builder(mContext)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .setPopupCallback(object : SimpleCallback() {
                        override fun onDismiss(popupView: BasePopupView) {
                            super.onDismiss(popupView)
                            // The callback runs only if the user agreed. Closing without agreeing
                            // drops the action, and the first-launch flag stays set, so the dialog
                            // shows again on the next attempt.
                            if (dialog.isAgree) {
                                Numb.configurator.firstLaunched(false)
                                mCallBack?.invoke()
                            }
                        }
                    })
                    .shadowBgColor(Color.TRANSPARENT)
                    .asCustom(dialog)
                    .show()
                // Returns so the callback is not also run immediately below while the dialog is
                // open.
                return
            }
        }
        mCallBack?.invoke()
    }

    override fun getLayoutId(): Int {
        return R.layout.mythic_july_token_view_holder
    }

    override fun initView() {
        mDropIcon = mContentView?.findViewById(R.id.mDropIcon)
        username = mContentView?.findViewById(R.id.tv_username)
        mUserList = mContentView?.findViewById(R.id.mUserList)
        // Login, other login, account name and back all go through onClick on this panel.
        intArrayOf(R.id.btn_login, R.id.rl_other_login, R.id.tv_username, R.id.mNavBack).forEach {
            mContentView?.findViewById<View?>(it)?.setOnClickListener(this)
        }
        // If accounts exist, the newest one is preselected and its name shown. With none, the
        // layout's own text stays.
        mLs.addAll(onAccountList())
        if (mLs.isNotEmpty()) {
            selectedItemPosition = 0
            username?.text = mLs[selectedItemPosition].user
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = MATCH_PARENT
            width = MATCH_PARENT
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_login -> {
                showProtocol {
                    // On an empty list the range is 0..-1, which is empty, so nothing happens.
                    if (selectedItemPosition in 0..mLs.lastIndex) {
                        val item = mLs[selectedItemPosition]
                        val token = item.token
                        var uid = item.userid
                        // A missing uid becomes an empty string, so it can be compared with the
                        // current user id and sent as a parameter.
                        if (uid == null) {
                            uid = ""
                        }
                        // A uid equal to the signed-in user's means no request is needed, so the
                        // Activity just finishes.
                        if (AuthInfo.getUserid() != uid) {
                            onLogIn(token, uid)
                        } else {
                            (mContext as Activity).finish()
                        }
                    }
                }
                return
            }
            R.id.rl_other_login -> {
                // Debounced, so rapid taps do not stack several login panels. The account-name tap
                // below has no such check.
                if (DebouncingUtils.isValid(v)) {
                    intoLogin()
                }
            }
            R.id.tv_username -> {
                onShowPop()
            }

            R.id.mNavBack -> {
                if (DebouncingUtils.isValid(v)) {
                    removeAllFromParent()
                }
            }
        }
    }

    override fun enterInAnim(mPreView: ViewPanelView?) {
        // Fades out the previous panel, then shows this one.
        mPreView?.goneAlphaAnimation()
        mContentView?.visibility = View.VISIBLE
    }

    override fun removeAllFromParent() {
        // Persists mLs after removal, so deletions made in the popup are kept when leaving through
        // back.
        super.removeAllFromParent()
        AuthInfo.setAccounts(mLs)
    }

    override fun removeFromParent() {
        // Persists mLs the same way when only this panel is removed.
        super.removeFromParent()
        AuthInfo.setAccounts(mLs)
    }


}
