/*
 * Holds the form views of the password screen: the account label and the old, new and confirm
 * password inputs from its own layout. The owner passes the account text and the reset flag
 * through setters, which only store them. initView then copies them into the views and hides the
 * old-password frame when the screen is not resetting. Each getter returns the current text of its
 * input, or "" if the view was not found.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.profile.password_setting.view_panel

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.wouns.cus_views.EditTextWithDelete
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.AbsViewPanel

class PasswordSettingViewPanel(context: Context, mParentView: ViewGroup) :
        AbsViewPanel(context, mParentView) {

    /**
     * 绑定账号
     */
    private var mAccount: TextView? = null

    /**
     * 初始化密码
     */
    private var mPrimaryPw: EditTextWithDelete? = null

    /**
     * 新密码
     */
    private var mNewPw: EditTextWithDelete? = null

    /**
     * 确认密码
     */
    private var mConfirmPw: EditTextWithDelete? = null

    /**
     * 初始化密码视图
     */
    private var mPrimaryPwFrame: View? = null

    /**
     * 账号文本
     */
    private var mAccountTxt = ""

    /**
     * 是否重置密码
     */
    private var isResetPw = true

    /**
     * 获取重置密码
     */
    fun getNewPw(): String {
        // Returns "" when the input is missing, so callers never get null.
        return mNewPw?.textString ?: ""
    }

    /**
     * 获取确认密码
     */
    fun getConfirmPw(): String {
        return mConfirmPw?.textString ?: ""
    }

    /**
     * 获取初始密码
     */
    fun getPrimaryPw(): String {
        return mPrimaryPw?.textString ?: ""
    }

    /**
     * 设置账号文本
     */
    fun setOnAccountTxt(mAccountTxt: String) {
        // This takes effect only if called before initView, which writes the text into mAccount
        // once.
        this.mAccountTxt = mAccountTxt
    }

    /**
     * 设置重置密码标识
     */
    fun setOnResetPw(isResetPw: Boolean) {
        // This is read only in initView. A later call does not show or hide the old-password
        // frame.
        this.isResetPw = isResetPw
    }

    override fun initView() {
        mAccount = mContentView?.findViewById(R.id.password_setting_account)
        mPrimaryPw = mContentView?.findViewById(R.id.password_setting_primary_pw)
        mNewPw = mContentView?.findViewById(R.id.password_setting_new_pw)
        mConfirmPw = mContentView?.findViewById(R.id.password_setting_confirm_pw)
        mPrimaryPwFrame = mContentView?.findViewById(R.id.password_setting_primary_pw_frame)
        mAccount?.text = mAccountTxt
        // The frame stays visible by default; only a false flag hides it.
        if (!isResetPw) {
            mPrimaryPwFrame?.visibility = View.GONE
        }
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        // Keeps the base panel's layout params but forces full width.
        return super.layoutParams().apply {
            this.width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.mythic_password_setting_view_holder
    }
}
