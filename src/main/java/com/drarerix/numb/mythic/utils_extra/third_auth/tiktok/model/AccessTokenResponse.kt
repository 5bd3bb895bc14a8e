/*
 * Gson model of the access-token answer: SerializedName maps each snake_case JSON key onto a
 * camelCase property, and both lifetimes are read as Long.
 */
package com.drarerix.numb.mythic.utils_extra.third_auth.tiktok.model

import com.google.gson.annotations.SerializedName

data class AccessTokenResponse(
        @SerializedName("open_id") val openid: String,
        @SerializedName("scope") val scope: String,
        @SerializedName("access_token") val accessToken: String,
        @SerializedName("expires_in") val expiresIn: Long,
        @SerializedName("refresh_token") val refreshToken: String,
        @SerializedName("refresh_expires_in") val refreshExpiresIn: Long,
        @SerializedName("token_type") val tokenType: String
)
