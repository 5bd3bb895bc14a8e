// Stand-in for the TikTok Open SDK (com.tiktok.open.sdk.auth): the answer the TikTok app sends back.
package com.tiktok.open.sdk.auth

data class AuthResponse(
    val authCode: String,
    val grantedPermissions: String,
    val errorCode: Int,
    val errorMsg: String?,
    val authError: String?,
    val authErrorDescription: String?
)
