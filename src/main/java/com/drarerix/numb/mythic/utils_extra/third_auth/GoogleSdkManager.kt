/*
 * Runs Google sign-in through a one-shot activity result launcher and hands the account to the
 * caller as AuthData. auth registers the launcher on the caller's activity registry. Its contract
 * builds the sign-in intent from a lazily created client. The returned intent is parsed into a
 * sign-in task whose account supplies the id and display name. The caller's callback runs only on
 * success, and failures are caught, with ApiException shown as a toast. logOut signs out and drops
 * the client, so the next sign-in builds a new one.
 */
package com.drarerix.numb.mythic.utils_extra.third_auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.wouns.utils.ToastView
import com.drarerix.numb.mythic.wouns.utils.otherlogin.AuthData

class GoogleSdkManager private constructor() {

    companion object {
        private const val TAG = "GoogleSdkManager"
        private var mInstance: GoogleSdkManager? = null

        fun getInstance(): GoogleSdkManager = when (val curInstance = mInstance) {

            null -> GoogleSdkManager().also { mInstance = it }

            else -> curInstance
        }

    }

    private var mGoogleSignInClient: GoogleSignInClient? = null
    private var mGoogleSignInResult: ActivityResultLauncher<String>? = null

    private fun createGoogleSign(mContext: Context): GoogleSignInClient {

        // The default sign-in is extended with id and email, but later code reads only the id and
        // display name.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestId()
            .requestEmail()
            .build()
        return GoogleSignIn.getClient(mContext, gso)
    }

    private fun createGoogleSignInIntent(mContext: Context): Intent? {
        if (mGoogleSignInClient == null) {
            mGoogleSignInClient = createGoogleSign(mContext)
        }
        return mGoogleSignInClient?.signInIntent
    }

    fun auth(mContext: Context, result: (AuthData) -> Unit) {

        // Precondition: the context must be an AppCompatActivity, or the cast throws
        // ClassCastException.
        val activity = mContext as AppCompatActivity

        // Registered only when none is pending, and onGoogleIntent unregisters it before parsing,
        // so each launch registers anew under TAG.
        if (mGoogleSignInResult == null) {
            mGoogleSignInResult = activity.activityResultRegistry.register(
                TAG,
                SignInResult(),
            ) {
                onGoogleIntent(it, result)

            }
        }
        // The contract turns the TAG input into the Google sign-in intent, and any other input
        // gives an empty Intent.
        mGoogleSignInResult?.launch(TAG)
    }

    private fun onGoogleIntent(mIntent: Intent?, result: (AuthData) -> Unit) {
        unRegister()
        try {
            onParseGoogleIntent(mIntent, result)
        } catch (e: Exception) {
            e.printStackTrace()
            // Exceptions other than ApiException are only printed, and the user sees no message.
            if (e is ApiException) {

                ToastView.toastInfo(
                    Numb.getContext(),
                    if (e.statusCode == CommonStatusCodes.NETWORK_ERROR) {
                        StringBuilder(Numb.getContext().getString(R.string.mythic_login_auth_failure))
                            .append(
                                "\n"
                            ).append(
                                Numb.getContext().getString(R.string.mythic_str_not_network)
                            ).toString()
                    } else {
                        StringBuilder(Numb.getContext().getString(R.string.mythic_login_auth_failure))
                            .append(
                                "failed code="
                            ).append(e.statusCode).toString()
                    }
                )
            }
        }
    }

    private fun onParseGoogleIntent(mIntent: Intent?, result: (AuthData) -> Unit) {

        val signInTask = GoogleSignIn.getSignedInAccountFromIntent(mIntent)
        // Throws ApiException when the sign-in task failed, and onGoogleIntent turns that into a
        // toast.
        val account = signInTask.getResult(ApiException::class.java)
        val googleId = account.id ?: ""
        val googleName = account.displayName ?: ""
        result.invoke(
            AuthData(
                "google",
                mOpenID = googleId,
                mNickName = googleName
            )
        )
    }

    fun logOut(mContext: Context) {
        // A client is created if none exists, so sign-out also works before any sign-in on this
        // instance.
        if (mGoogleSignInClient == null) {
            mGoogleSignInClient = createGoogleSign(mContext)
        }

        mGoogleSignInClient?.signOut()
        mGoogleSignInClient = null
    }


    private fun unRegister() {
        mGoogleSignInResult?.unregister()
        mGoogleSignInResult = null
    }

    /**
     * An inner class, so createIntent can reach the manager's lazily built client through
     * createGoogleSignInIntent.
     */
    private inner class SignInResult : ActivityResultContract<String, Intent?>() {

        override fun createIntent(context: Context, input: String): Intent {

            if (input == TAG) {
                return createGoogleSignInIntent(context) ?: Intent()
            }
            return Intent()
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {

            return if (resultCode != Activity.RESULT_OK) {
                Intent()
            } else intent
        }
    }

}
