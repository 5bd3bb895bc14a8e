/*
 * Shows a screen that sets or resets the account password. When the view is created, it fetches
 * password info from "/editPwdInfo". From the reply it builds a PasswordSettingViewPanel inside
 * the panel root and then shows the save button. Tapping save checks the panel's three fields and
 * posts them to "/editPwd". The isResetPw flag comes from the reply's issetPwd value and decides
 * whether the old and confirm passwords are required. After a successful save the stored user data
 * is cleared, the login type is set and the host activity finishes.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.profile.password_setting

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.token_bag.sub_page.profile.password_setting.view_panel.PasswordSettingViewPanel
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelProxy
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelRootView
import com.drarerix.numb.mythic.wouns.cus_views.statelayout.StateLayout
import com.drarerix.numb.mythic.wouns.ui.fragment.NBaseFragment
import com.drarerix.numb.mythic.wouns.utils.ToastView

import org.json.JSONObject

/**
 * 设置密码页
 */
class PasswordSettingFragment : NBaseFragment(), ViewPanelProxy, View.OnClickListener {
    /**
     * 根view
     */
    private var mPanelView: ViewPanelRootView? = null

    /**
     * 状态布局
     */
    private var mLoading: StateLayout? = null

    /**
     * 标题
     */
    private var mNavBack: TextView? = null

    /**
     * 保存
     */
    private var keep: TextView? = null

    /**
     * 详情页
     */
    private var mSettingViewHolder: PasswordSettingViewPanel? = null

    /**
     * 是否修改密码
     */
    private var isResetPw = true

    override fun getLayoutId(): Int {
        return R.layout.mythic_password_setting_fragment
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mPanelView = view.findViewById(R.id.mPanelView)
        mLoading = view.findViewById(R.id.mLoading)
        mNavBack = view.findViewById(R.id.mNavBack)
        keep = view.findViewById(R.id.keep)
        mNavBack?.setOnClickListener(this)
        keep?.setOnClickListener(this)
        // The save button stays hidden until onEditPwdInfo shows it, so save can't be tapped
        // before the panel and isResetPw are set.
        keep?.visibility = View.GONE
        requestPwdInfo()
    }

    /**
     * 页面信息请求
     */
    private fun requestPwdInfo() {
        mLoading?.setNoBackground(true)
        mLoading?.showLoading()
        "/editPwdInfo".post().asyncJsonString {
            // A parse failure, for example a reply without an "info" object, makes getJSONObject
            // throw. The catch then shows the error state with a fixed message instead of the
            // content.
            successRaw {
                try {
                    onEditPwdInfo(it)
                    mLoading?.showContent()
                } catch (e: Exception) {
                    e.printStackTrace()
                    mLoading?.setErrorTextEx("数据异常")
                    mLoading?.showError()
                }
            }

            failure {
                mLoading?.setErrorTextEx(it.msg)
                mLoading?.showError()
            }

            // A cancelled request is shown as the no-network error.
            cancel {
                mLoading?.setErrorTextEx(Numb.context.getString(R.string.mythic_str_not_network))
                mLoading?.showError()
            }
        }
    }

    /**
     * 信息初始化
     */
    private fun onEditPwdInfo(it: String) {
        val data = JSONObject(it)
        val info = data.getJSONObject("info")
        val account = info.optString("nick")
        // No panel is built if mPanelView was not found. The two setters only store values that
        // the panel's initView copies into its views, so they run before addToParent.
        mPanelView?.let { it ->
            mSettingViewHolder = PasswordSettingViewPanel(_mActivity, it)
            mSettingViewHolder?.setOnAccountTxt(account)
            mSettingViewHolder?.setOnResetPw("1" == info.optString("issetPwd"))
            mSettingViewHolder?.addToParent(this)
        }

        keep?.visibility = View.VISIBLE
        // Only "1" and "0" change the title and the flag. Any other value leaves the title as the
        // layout set it and keeps isResetPw at its default of true.
        val resetState = info.optString("issetPwd")
        if ("1" == resetState) {
            mNavBack?.text = _mActivity.getString(R.string.mythic_pw_reset)
            isResetPw = true
        } else if ("0" == resetState) {
            mNavBack?.text = _mActivity.getString(R.string.mythic_pw_set)
            isResetPw = false
        }
    }

    /**
     * 保存请求
     */
    private fun sendOver() {
        // With no panel, all three values are empty, so the first check stops with a toast.
        val newPw = mSettingViewHolder?.getNewPw() ?: ""
        val confirmPw = mSettingViewHolder?.getConfirmPw() ?: ""
        val prePw = mSettingViewHolder?.getPrimaryPw() ?: ""

        // An empty new password is always rejected. The old and confirm fields are required only
        // when resetting. Example: when setting a password, new "abc" with an empty confirm passes
        // the confirm check but is still rejected by the mismatch check below.
        if (newPw.isEmpty()) {
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.mythic_pwd_setting_input_pwd))
            return
        }

        if (prePw.isEmpty() && isResetPw) {
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.mythic_pwd_setting_input_pri_pwd))
            return
        }

        if (confirmPw.isEmpty() && isResetPw) {
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.mythic_password_setting_confirm_pw))
            return
        }

        if (newPw != confirmPw) {
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.mythic_pwd_setting_pri_eq_new))
            return
        }

        "/editPwd".post()
            .addParam("old_pass", prePw)
            .addParam("new_pass", newPw)
            .addParam("q_pass", confirmPw)
            .asyncJsonString(_mActivity, true) {
                // The response body is not read. Any success sends the user back to login.
                successRaw {
                    onEnterLogin()
                }

                failure {
                    ToastView.toastInfo(_mActivity, it.msg)
                }

                cancel {
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.mythic_str_not_network))
                }
            }
    }

    /**
     * 进入登录页
     */
    private fun onEnterLogin() {
        // Clears the saved user, marks the next login as "auth_login" and finishes the whole host
        // activity rather than popping this fragment.
        ToastView.toastInfo(_mActivity, Numb.context.getString(R.string.mythic_m_log_in_again))
        Numb.userEvent().userClear(_mActivity)
        Numb.userEvent().mLoginType = "auth_login"
        _mActivity.finish()
    }

    override fun onClick(v: View?) {
        // A null view or any other id does nothing.
        when(v?.id) {
            R.id.mNavBack -> {
                pop()
            }
            R.id.keep -> {
                sendOver()
            }
        }
    }

    companion object {
        /**
         * Takes no parameters and attaches an empty arguments bundle.
         */
        fun newInstance(): PasswordSettingFragment {
            val args = Bundle()
            val fragment = PasswordSettingFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
