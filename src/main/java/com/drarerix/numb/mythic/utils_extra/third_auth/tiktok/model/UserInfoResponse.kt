package com.drarerix.numb.mythic.utils_extra.third_auth.tiktok.model

import com.google.gson.annotations.SerializedName

/**
 * Body of GET /v2/user/info/: the user under data, and an error whose code is "ok" on success.
 */
data class UserInfoResponse(
    @SerializedName("data") val data: UserData?,
    @SerializedName("error") val error: Error?
) {
    data class UserData(
        @SerializedName("user") val user: User?
    )

    data class User(
        @SerializedName("open_id") val openId: String?,
        @SerializedName("union_id") val unionId: String?,
        @SerializedName("avatar_url") val avatarUrl: String?,
        @SerializedName("display_name") val displayName: String?
    )

    data class Error(
        @SerializedName("code") val code: String?,
        @SerializedName("message") val message: String?,
        @SerializedName("log_id") val logId: String?
    )
}
