// Stand-in for the TikTok Open SDK (com.tiktok.open.sdk.auth): authorizes with AuthApi.authCode, answering by deep link to the redirect URI.
package com.tiktok.open.sdk.auth

import android.app.Activity
import android.content.Intent
import android.net.Uri

class AuthApi(private val activity: Activity) {

    enum class AuthMethod { TikTokApp }

    /** Opens the redirect URI in this app the way the TikTok app answers: with the code, or with access_denied. */
    fun authorize(request: AuthRequest, authMethod: AuthMethod): Boolean {
        val code = authCode
        authCode = null // the user grants it once
        val uri = Uri.parse(request.redirectUri).buildUpon().apply {
            if (code == null) {
                appendQueryParameter("error", "access_denied")
                appendQueryParameter("error_description", "The user canceled the authorization")
            } else {
                appendQueryParameter("code", code)
                appendQueryParameter("scopes", request.scope)
            }
            appendQueryParameter("state", "")
        }.build()
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri).setPackage(activity.packageName))
        return true
    }

    fun getAuthResponseFromIntent(intent: Intent, redirectUrl: String): AuthResponse? {
        val uri = intent.data ?: return null
        if (!uri.toString().startsWith(redirectUrl)) return null
        val code = uri.getQueryParameter("code")
        return AuthResponse(
            authCode = code ?: "",
            grantedPermissions = uri.getQueryParameter("scopes") ?: "",
            errorCode = if (code == null) ERROR_CANCEL else 0,
            errorMsg = null,
            authError = uri.getQueryParameter("error"),
            authErrorDescription = uri.getQueryParameter("error_description")
        )
    }

    companion object {
        private const val ERROR_CANCEL = -2

        /** The code the TikTok app grants to the next authorization (set by the run or a test; taken by it); null: the user cancels. */
        @JvmStatic
        @Volatile
        var authCode: String? = null
    }
}
