/*
 * Single shared entry point for account login and logout, with all login state read from AuthInfo.
 * onLogin either answers at once with the stored user as JSON, or keeps the caller's SSOCallback
 * and opens AuthActivity. The result later comes back through onLogInCallBack, and endLogin drops
 * the kept callback and login type. userClear logs out of the third-party provider recorded on the
 * stored user, clears AuthInfo and can notify userLoginExit.
 */
package com.drarerix.numb.mythic.sso.proxy

import android.app.Activity
import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.opening.floatmanager.FloatManager
import com.drarerix.numb.mythic.sso.AuthActivity
import com.drarerix.numb.mythic.token_bag.PresentPackActivity
import com.drarerix.numb.mythic.utils.HttpImpl
import com.drarerix.numb.mythic.utils_extra.third_auth.FaceBookSdkManager
import com.drarerix.numb.mythic.utils_extra.third_auth.GoogleSdkManager
import com.drarerix.numb.mythic.utils_extra.third_auth.LineSdkManager
import com.drarerix.numb.mythic.utils_extra.third_auth.SevenPlayTwitterManager
import com.drarerix.numb.mythic.utils_extra.third_auth.tiktok.TiktokManager
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo
import com.drarerix.numb.mythic.wouns.variables.models.AuthUser

class AuthProxy private constructor() {
    private var mSSOCallback: SSOCallback? = null
    var userLoginExit: AuthExit? = null
    var mLoginType: String = ""

    fun onLogin(mActivity: Activity, mSSOCallback: SSOCallback?) {
        // isLogOut being false means a user is stored, so the callback gets loginUserInfoStr and
        // no login screen opens.
        if (!isLogOut()) {
            mSSOCallback?.onLoginSuccess(loginUserInfoStr())
            return
        }
        // The callback is kept until onLogInCallBack or endLogin, and a null here replaces any
        // callback kept from an earlier call.
        this.mSSOCallback = mSSOCallback
        HttpImpl.getInstance().isEmulator()

        AuthActivity.entry(mActivity)
    }

    fun onExitLogin(mActivity: Activity) {
        // This passes withCall as false, so userLoginExit is not told of this logout.
        userClear(mActivity, false)
    }

    fun onLogInCallBack(userInfoStr: String) {
        // An empty string still reaches the callback below; only a non-empty result sets the
        // refresh-token flag.
        if (userInfoStr.isNotEmpty()) {
            Numb.getConfigurator().withReFreshTokenOver(true)
        }
        if (userLoginCallback != null) {
            FloatManager.getInstance().mHintUserInfo = true
            userLoginCallback?.onLoginSuccess(userInfoStr)
        }
    }

    private val userLoginCallback: SSOCallback?
        get() = mSSOCallback

    //退出账号
    fun userClear(mActivity: Activity?, withCall: Boolean = true) {
        FloatManager.getInstance().onDestroy(mActivity)
        // The match against the stored login type is case-sensitive, and null or any other value
        // skips provider logout while local state is still cleared.
        when (Numb.userEvent().loginUserInfo()?.mLogInType) {
            "facebook" -> deleteFacebook()
            "line" -> deleteLINE()
            "google" -> deleteGoogle(mActivity ?: Numb.getContext())
            "twitter" -> deleteTwitter()
            "TikTok" -> deleteTiktok()
        }
        // Local login state is cleared after provider logout. userLoginExit hears of it only when
        // withCall is true.
        AuthInfo.exitLogin()
        if (withCall) {
            userLoginExit?.onLoginExit()
        }
    }

    private fun deleteGoogle(ctx: Context) {
        GoogleSdkManager.getInstance().logOut(ctx)
    }

    private fun deleteFacebook() {
        FaceBookSdkManager.getInstance().logout()
    }

    private fun deleteLINE() {
        LineSdkManager.getInstance().logOut()
    }

    private fun deleteTiktok() {
        TiktokManager.getInstance().logOut()
    }

    private fun deleteTwitter() {
        SevenPlayTwitterManager.getInstance().logOut()
    }

    fun getUuid(): String {
        return AuthInfo.getUuid()
    }

    //用户是否退出
    fun isLogOut(): Boolean {
        return AuthInfo.isLoginOut()
    }

    fun loginUserInfo(): AuthUser? {
        return AuthInfo.getLogInUser()
    }

    fun loginUserInfoStr(): String {
        if (isLogOut()) return ""
        return GsonUtils.toJson(AuthInfo.getLogInUser())
    }

    fun endLogin() {
        this.mLoginType = ""
        this.mSSOCallback = null
    }

    fun enterUserCenter(mActivity: Activity) {
        // With a null callback, no caller here receives the login result, and this call does not
        // open the center afterwards.
        if (isLogOut()) {
            this.onLogin(mActivity, null)
        } else {
            PresentPackActivity.entryUserCenter(mActivity)
        }
    }

    fun enterServiceCenter(mActivity: Activity) {
        if (isLogOut()) {
            this.onLogin(mActivity, null)
        } else {
            PresentPackActivity.entryService(mActivity)
        }
    }

    companion object {
        private var mInstance: AuthProxy? = null

        fun getInstance(): AuthProxy {
            // The instance is created on the first call and reused after that.
            return mInstance ?: AuthProxy().also { mInstance = it }
        }
    }
}
