/*
 * Wraps three Retrofit calls to TikTok's web API. The token and revoke calls share the generic
 * callback adapter, while getUserInfo unwraps the nested user itself. Client key and secret are
 * read from TiktokManager on each call.
 */
package com.drarerix.numb.mythic.utils_extra.third_auth.tiktok.model

import com.drarerix.numb.mythic.utils_extra.third_auth.tiktok.TiktokManager
import com.drarerix.numb.mythic.utils_extra.third_auth.tiktok.uitl.GetUserInfoService
import com.drarerix.numb.mythic.utils_extra.third_auth.tiktok.uitl.NetworkUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * TikTok web API calls. Each callback gets either the result or an error text, on OkHttp's thread.
 */
object UserInfoQuery {

    /**
     * A getter, not a stored value, so each access asks NetworkUtils for a service again.
     */
    private val service: GetUserInfoService
        get() = NetworkUtils.createApi(GetUserInfoService::class.java)

    /**
     * Trades an authorization code for tokens. codeVerifier must be the PKCE verifier of the
     * request that produced the code.
     */
    fun getAccessToken(
        authCode: String,
        redirectUri: String,
        codeVerifier: String,
        cb: (AccessTokenResponse?, String?) -> Unit
    ) {
        service.getAccessToken(
            code = authCode,
            clientKey = TiktokManager.getInstance().tiktokClientKey(),
            clientSecret = TiktokManager.getInstance().tiktokClientSecret(),
            grantType = "authorization_code",
            redirectUri = redirectUri,
            codeVerifier = codeVerifier
        ).enqueue(callback(cb))
    }

    fun getUserInfo(authorization: String, cb: (UserInfoTiktok?, String?) -> Unit) {
        service.getUserInfo(authorization).enqueue(object : Callback<UserInfoResponse> {
            override fun onResponse(call: Call<UserInfoResponse>, response: Response<UserInfoResponse>) {
                // Success needs a 2xx and a user under data. A missing id or name becomes an empty
                // string.
                val user = response.body()?.data?.user
                if (response.isSuccessful && user != null) {
                    cb(UserInfoTiktok(openId = user.openId ?: "", nickName = user.displayName ?: ""), null)
                } else {
                    // Prefers the API's error message, else code and reason, such as "401
                    // Unauthorized".
                    cb(null, response.body()?.error?.message ?: "${response.code()} ${response.message()}")
                }
            }

            override fun onFailure(call: Call<UserInfoResponse>, t: Throwable) {
                // Network failures report the exception message, or its string form when that
                // message is null.
                cb(null, t.message ?: t.toString())
            }
        })
    }

    fun revokeAccess(token: String, cb: (Any?, String?) -> Unit) {
        service.revokeAccess(
            clientKey = TiktokManager.getInstance().tiktokClientKey(),
            clientSecret = TiktokManager.getInstance().tiktokClientSecret(),
            token = token
        ).enqueue(callback(cb))
    }

    /**
     * A 2xx with a body passes the body on. An empty body or any other status gives code and
     * reason as text.
     */
    private fun <T> callback(cb: (T?, String?) -> Unit): Callback<T> =
        object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    cb(body, null)
                } else {
                    cb(null, "${response.code()} ${response.message()}")
                }
            }

            override fun onFailure(call: Call<T>, t: Throwable) {
                cb(null, t.message ?: t.toString())
            }
        }
}
