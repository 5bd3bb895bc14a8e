/*
 * Runs the TikTok OAuth login with PKCE through a single shared manager instance. logIn stores the
 * caller's callback and sends an AuthRequest to the TikTok app. TiktokCallbackActivity later reads
 * the response through getAuthApi, records the granted scopes, and calls accessTokens. That call
 * trades the code for a token, which is cached, then fetches user info and reports it on the main
 * thread. The code verifier and redirect URI must be the same in the request and in the token
 * exchange, so both are derived the same way each time.
 */
package com.drarerix.numb.mythic.utils_extra.third_auth.tiktok

import android.app.Activity
import android.net.Uri

import androidx.arch.core.executor.ArchTaskExecutor

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.utils_extra.third_auth.tiktok.model.AccessTokenResponse
import com.drarerix.numb.mythic.utils_extra.third_auth.tiktok.model.MainViewModelViewState
import com.drarerix.numb.mythic.utils_extra.third_auth.tiktok.model.ScopeModel
import com.drarerix.numb.mythic.utils_extra.third_auth.tiktok.model.ScopeType
import com.drarerix.numb.mythic.utils_extra.third_auth.tiktok.model.UserInfoQuery
import com.drarerix.numb.mythic.utils_extra.third_auth.tiktok.model.UserInfoTiktok
import com.drarerix.numb.mythic.utils_extra.third_auth.tiktok.uitl.TiktokACache
import com.drarerix.numb.mythic.wouns.utils.KKPreference
import com.drarerix.numb.mythic.wouns.utils.otherlogin.AuthData
import com.tiktok.open.sdk.auth.AuthApi
import com.tiktok.open.sdk.auth.AuthRequest
import com.tiktok.open.sdk.auth.utils.PKCEUtils

class TiktokManager private constructor() {
    /**
     * Non-null while an authorization is pending. clear() resets it after a failed send or when
     * the callback activity is destroyed.
     */
    private var mAuthApi: AuthApi? = null
    private var mCallBack: TiktokLoginCallBack? = null

    private val accessTokenSaveKey = "accessTokenSaveKey"
    /**
     * Scope state: basic user info is on and cannot be toggled, while video upload and video list
     * start off. Only updateGrantedScope replaces it afterwards, so later requests ask for the
     * scopes granted last time.
     */
    private var viewState = MainViewModelViewState(
        isLoading = false,
        scopeStates = linkedMapOf(
            ScopeType.USER_INFO_BASIC to ScopeModel(
                scopeType = ScopeType.USER_INFO_BASIC,
                scopeNameResId = R.string.mythic_basic_scope_description,
                isOn = true,
                isUserToggleable = false
            ),
            ScopeType.VIDEO_UPLOAD to ScopeModel(
                scopeType = ScopeType.VIDEO_UPLOAD,
                scopeNameResId = R.string.mythic_video_upload_scope_description,
                isOn = false,
                isUserToggleable = true
            ),
            ScopeType.VIDEO_LIST to ScopeModel(
                scopeType = ScopeType.VIDEO_LIST,
                scopeNameResId = R.string.mythic_video_list_scope_description,
                isOn = false,
                isUserToggleable = true
            ),
        )
    )

    companion object {
        private var mTiktokManager: TiktokManager? = null
        // Lazily creates the instance on first call and keeps it in the companion for later calls.
        fun getInstance(): TiktokManager {
            return mTiktokManager ?: TiktokManager().also {
                mTiktokManager = it
            }
        }
    }

    /**
     * The PKCE verifier is kept in preferences under a key built from the package name. The value
     * sent with the AuthRequest is then the one read back in accessTokens, even across restarts.
     * An empty stored value triggers generation and storage.
     */
    private fun codeVerifier(): String {
        val key = "${AppUtils.getAppPackageName()}_key_code_verifier"
        var data = KKPreference.getInstance().getCustomAppProfile(key)
        if (data.isEmpty()) {
            data = PKCEUtils.generateCodeVerifier()
            KKPreference.getInstance().addCustomAppProfile(key, data)
        }
        return data
    }

    /**
     * Takes the value of each enabled scope, in map order, joined by joinToString's default ", ".
     * With only basic info on, the result is that one value.
     */
    private fun enabledScopes(): String {
        val tempScope = viewState.scopeStates.filter { (_, model) ->
            model.isOn
        }.keys.map { it.value }
        return tempScope.joinToString()
    }

    private fun onAuthorize(mContext: Activity) {
        // Runs only when no AuthApi exists. While a request is pending, a repeated logIn just
        // swaps the callback.
        mAuthApi ?: let {
            mAuthApi = AuthApi(mContext)
            val mScope = enabledScopes()
            val redirectUri = Uri.parse(redirectUri()).toString()
            LogUtils.dTag("onAuthorize mScope", mScope)
            LogUtils.dTag("onAuthorize redirectUri", redirectUri)
            mAuthApi?.let {
                val request = AuthRequest(
                    clientKey = tiktokClientKey(),
                    scope = mScope, // Comma separated scopes
                    redirectUri = redirectUri,
                    codeVerifier = codeVerifier()
                )
                // If the request cannot be sent, no callback activity opens to clear the AuthApi.
                if (!it.authorize(request, AuthApi.AuthMethod.TikTokApp)) {
                    clear()
                }
            }
        }
    }

    private fun onHandleRes(
        mUserInfoTiktok: UserInfoTiktok,
        mAccessTokensCallBack: TiktokAccessTokensCallBack
    ) {
        // Success is delivered on the main thread, so the receiving activity can toast and finish
        // directly.
        ArchTaskExecutor.getInstance().executeOnMainThread {
            mAccessTokensCallBack.onAccessToken(mUserInfoTiktok)
        }
    }

    private fun onHandleLogOutResult() {
        // Whatever the revoke result, the stored token is overwritten with an empty value on the
        // main thread.
        ArchTaskExecutor.getInstance().executeOnMainThread {
            onSave(null)
        }
    }

    private fun onSave(mTokenResponse: AccessTokenResponse?) {
        // A null response is stored as an empty string, which onGetToken reads as "no token". The
        // lifetime passed is 60*60*24*360 = 31,104,000.
        TiktokACache.getInstance()
            .put(
                accessTokenSaveKey,
                if (mTokenResponse == null) "" else GsonUtils.toJson(mTokenResponse),
                60 * 60 * 24 * 360
            )
    }

    private fun onGetToken(): AccessTokenResponse? {
        val tokenResponse = TiktokACache.getInstance().getAsString(accessTokenSaveKey)
        // An empty cached string and JSON that fails to parse both yield null.
        return if (tokenResponse.isEmpty()) null else try {
            GsonUtils.fromJson(
                tokenResponse, AccessTokenResponse::class.java
            )
        } catch (ignored: Exception) {
            null
        }
    }

    private fun onHandleFailure(
        errorMsg: String,
        errorMsgPresent: String,
        mAccessTokensCallBack: TiktokAccessTokensCallBack
    ) {
        // The raw error is only logged. The callback gets the localized message instead.
        LogUtils.dTag("onHandleFailure", errorMsg)
        ArchTaskExecutor.getInstance().executeOnMainThread {
            mAccessTokensCallBack.onAccessTokenFailed(errorMsgPresent)
        }
    }

    fun clear() {
        mAuthApi = null
    }

    fun getAuthApi(): AuthApi? {
        return mAuthApi
    }

    fun getCallBack(): TiktokLoginCallBack? {
        return mCallBack
    }

    /**
     * The callback is stored before authorizing, so it is in place when the callback activity
     * reads it through getCallBack.
     */
    fun logIn(activity: Activity, mCallBack: TiktokLoginCallBack?) {
        this.mCallBack = mCallBack
        onAuthorize(activity)
    }

    fun logOut() {
        // Without a cached token there is nothing to revoke, and the method returns without a
        // network call.
        val mToken = onGetToken() ?: return
        UserInfoQuery.revokeAccess(mToken.accessToken) { _, _ ->
            onHandleLogOutResult()
        }
    }

    /**
     * This redirect URI is built from the package name and reused for the auth request, for
     * parsing the response, and for the token exchange.
     */
    fun redirectUri(): String {
        return "game365ego://${AppUtils.getAppPackageName()}/callback/"
    }

    fun resetCallBack() {
        mCallBack = null
    }

    fun tiktokClientKey(): String {
        return Numb.getContext().getString(R.string.mythic_tiktok_client_key)
    }

    fun tiktokClientSecret(): String {
        return Numb.getContext().getString(R.string.mythic_tiktok_client_secret)
    }

    fun updateGrantedScope(grantedPermissions: String) {
        // Splits the granted list on commas and drops any string ScopeType.fromValue does not
        // recognize.
        val authorizedScopes: List<ScopeType> = grantedPermissions.split(",")
            .mapNotNull { scopeString ->
                ScopeType.fromValue(scopeString)
            }

        // Each scope already in the map is turned on if granted and off otherwise. A granted scope
        // missing from the map is not added. associate keeps the original key order.
        viewState = viewState.copy(scopeStates = viewState.scopeStates.entries.associate { (scopeType, scopeModel) ->
            if (scopeType in authorizedScopes) {
                scopeType to scopeModel.copy(isOn = true)
            } else {
                scopeType to scopeModel.copy(isOn = false)
            }
        })
    }

    /**
     * Two network steps run in sequence: code to token, then token to user info. On each step an
     * error ends the chain with onHandleFailure. The token is cached before the user-info call, so
     * a later logOut can revoke it even if that call fails.
     */
    fun accessTokens(authCode: String, mAccessTokensCallBack: TiktokAccessTokensCallBack) {
        UserInfoQuery.getAccessToken(
            authCode = authCode, redirectUri = redirectUri(), codeVerifier = codeVerifier()
        ) { data, error ->
            if (error != null) {
                onHandleFailure(
                    errorMsg = error,
                    errorMsgPresent = Numb.getContext()
                        .getString(R.string.mythic_access_token_error),
                    mAccessTokensCallBack = mAccessTokensCallBack
                )
                return@getAccessToken
            }
            data?.let { mAccessToken ->
                onSave(mAccessToken)
                // The authorization value is "<tokenType> <accessToken>", for example "Bearer
                // abc".
                UserInfoQuery.getUserInfo("${mAccessToken.tokenType} ${mAccessToken.accessToken}") { data, error ->
                    if (error != null) {
                        onHandleFailure(
                            errorMsg = error,
                            errorMsgPresent = Numb.getContext()
                                .getString(R.string.mythic_user_info_error),
                            mAccessTokensCallBack = mAccessTokensCallBack
                        )
                        return@getUserInfo
                    }
                    data?.let {
                        onHandleRes(
                            mUserInfoTiktok = it, mAccessTokensCallBack = mAccessTokensCallBack
                        )
                    }
                }
            }
        }
    }

    /**
     * Receives the final AuthData for the caller of logIn. It is invoked from
     * TiktokCallbackActivity.
     */
    interface TiktokLoginCallBack {
        fun onAccessToken(authData: AuthData)
    }

    /**
     * Both methods are called on the main thread, through onHandleRes and onHandleFailure.
     */
    interface TiktokAccessTokensCallBack {
        fun onAccessToken(userInfo: UserInfoTiktok)
        fun onAccessTokenFailed(mMsg: String)
    }
}
