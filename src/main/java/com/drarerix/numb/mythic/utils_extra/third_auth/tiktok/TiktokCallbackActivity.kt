/*
 * Receives the redirect back from the TikTok app after an authorization request and finishes the
 * login there. The intent is parsed with the AuthApi and redirect URI that TiktokManager kept from
 * the login attempt. A non-empty auth code is exchanged through TiktokManager for user info, which
 * goes to the login callback. An error is shown as a toast. The shared AuthApi is cleared when the
 * activity is destroyed.
 */
package com.drarerix.numb.mythic.utils_extra.third_auth.tiktok

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.utils_extra.third_auth.tiktok.model.UserInfoTiktok
import com.drarerix.numb.mythic.wouns.ui.activity.NBaseActivity
import com.drarerix.numb.mythic.wouns.utils.ToastView
import com.drarerix.numb.mythic.wouns.utils.otherlogin.AuthData

class TiktokCallbackActivity : NBaseActivity() {
    companion object {
        /**
         * Starts the activity with an explicit intent that carries no extras.
         */
        fun entry(activity: Activity) {
            Intent(activity, TiktokCallbackActivity::class.java).apply {
                activity.startActivity(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mythic_chanel_tiktok_call_back_activity)
        // If TiktokManager holds no AuthApi, for example after clear(), the chain stops here and
        // nothing is handled. The redirect URI must be the same one used in the AuthRequest.
        TiktokManager.getInstance().getAuthApi()?.getAuthResponseFromIntent(
            intent, TiktokManager.getInstance().redirectUri()
        )?.let { response ->
            // User agrees authorization
            val authCode = response.authCode
            val grantedPermissions = response.grantedPermissions
            if (authCode.isNotEmpty()) {
                onNotify(authCode = authCode, grantedPermissions = grantedPermissions)
            } else if (response.errorCode != 0) {
                // Display error message
                val message = when {
                    // Messages are tried in this order: SDK error message first, then the OAuth
                    // error description, and as the fallback the error code with the raw auth
                    // error.
                    response.errorMsg != null -> {
                        Numb.getContext().getString(
                            R.string.mythic_error_code_with_message,
                            response.errorCode, response.errorMsg
                        )
                    }

                    response.authErrorDescription != null -> {
                        Numb.getContext().getString(
                            R.string.mythic_error_code_with_error_description,
                            response.authError, response.authErrorDescription
                        )
                    }

                    else -> {
                        Numb.getContext().getString(
                            R.string.mythic_error_code_with_error,
                            response.errorCode, response.authError
                        )
                    }
                }
                ToastView.toastInfo(this, message)
                finish()
            }
        }
    }

    private fun onNotify(authCode: String, grantedPermissions: String) {
        Log.d("onNotify", "authCode received")
        // The granted scopes are recorded before the token exchange, so TiktokManager's scope
        // state matches this grant whatever the exchange returns.
        TiktokManager.getInstance().updateGrantedScope(grantedPermissions)
        TiktokManager.getInstance()
            .accessTokens(authCode, object : TiktokManager.TiktokAccessTokensCallBack {
                override fun onAccessToken(userInfo: UserInfoTiktok) {
                    // The TikTok user info becomes the app-wide AuthData with type "TikTok". If no
                    // login callback is registered, the result is dropped, but the activity still
                    // finishes.
                    TiktokManager.getInstance().getCallBack()?.onAccessToken(
                        AuthData(
                            mType = "TikTok",
                            mOpenID = userInfo.openId,
                            mNickName = userInfo.nickName
                        )
                    )
                    finish()
                }

                override fun onAccessTokenFailed(mMsg: String) {
                    ToastView.toastInfo(this@TiktokCallbackActivity, mMsg)
                    finish()
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the AuthApi lets the next logIn build a fresh one, because onAuthorize only
        // runs while mAuthApi is null.
        TiktokManager.getInstance().clear()
    }
}
