/*
 * Declares three Retrofit calls for an OAuth flow: exchanging an authorization code for an access
 * token, reading the signed-in user's profile, and revoking a token. Each returns a Call that the
 * caller must execute or enqueue. The paths start with "/", so they resolve against the root of
 * the base host.
 */
package com.drarerix.numb.mythic.utils_extra.third_auth.tiktok.uitl

import com.drarerix.numb.mythic.utils_extra.third_auth.tiktok.model.AccessTokenResponse
import com.drarerix.numb.mythic.utils_extra.third_auth.tiktok.model.UserInfoResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

//接口
interface GetUserInfoService {

    /**
     * Sends a form-encoded body. code_verifier is the PKCE verifier and must match the challenge
     * used when the code was issued.
     */
    @FormUrlEncoded
    @POST("/v2/oauth/token/")
    fun getAccessToken(
        @Field("code") code: String,
        @Field("client_key") clientKey: String,
        @Field("client_secret") clientSecret: String,
        @Field("grant_type") grantType: String,
        @Field("redirect_uri") redirectUri: String,
        @Field("code_verifier") codeVerifier: String
    ): Call<AccessTokenResponse>

    /**
     * The header value is sent exactly as given, so the caller adds any scheme prefix. fields is a
     * comma-separated list and asks for four fields unless overridden.
     */
    @GET("/v2/user/info/")
    fun getUserInfo(
        @Header("Authorization") accessToken: String,
        @Query("fields") fields: String = "open_id,union_id,avatar_url,display_name"
    ): Call<UserInfoResponse>

    /**
     * Revokes the given token using the client credentials. The answer's body is not read.
     */
    @FormUrlEncoded
    @POST("/v2/oauth/revoke/")
    fun revokeAccess(
        @Field("client_key") clientKey: String,
        @Field("client_secret") clientSecret: String,
        @Field("token") token: String
    ): Call<Unit>
}
