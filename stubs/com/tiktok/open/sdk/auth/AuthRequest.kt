// Stand-in for the TikTok Open SDK (com.tiktok.open.sdk.auth): an authorization request.
package com.tiktok.open.sdk.auth

data class AuthRequest(
    val clientKey: String,
    val scope: String,
    val redirectUri: String,
    val codeVerifier: String
)
