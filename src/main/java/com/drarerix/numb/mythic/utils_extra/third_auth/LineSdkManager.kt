/*
 * Runs LINE login through the host activity's result registry and turns the outcome into an
 * AuthData or a toast. auth registers a launcher under TAG if none is held and launches it.
 * SignInResult builds the login intent and maps any non-OK result to an empty Intent. onLineIntent
 * first drops the registration and then branches on the SDK response code. One shared instance is
 * held in the companion, and logOut revokes the LINE session off the main thread.
 */
package com.drarerix.numb.mythic.utils_extra.third_auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.arch.core.executor.ArchTaskExecutor
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.api.LineApiClientBuilder
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi
import com.linecorp.linesdk.auth.LineLoginResult
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.wouns.utils.AppInfo
import com.drarerix.numb.mythic.wouns.utils.ToastView
import com.drarerix.numb.mythic.wouns.utils.otherlogin.AuthData

class LineSdkManager private constructor() {

    // 社交平台登录 结果
    private var mLineSignInResult: ActivityResultLauncher<String>? = null

    /**
     * Unregistering first makes each launcher single-use, so the next auth call registers again
     * against whichever activity it is given. The empty Intent that parseResult substitutes on a
     * non-OK result is also handed to the SDK parser here.
     */
    private fun onLineIntent(intent: Intent?, resultCallBack: (AuthData) -> Unit) {
        unRegister()
        val result: LineLoginResult = LineLoginApi.getLoginResultFromIntent(intent)
        when (result.responseCode) {
            LineApiResponseCode.SUCCESS -> {
                // A success response without a profile is shown as a failure, since there is no
                // user id to report; missing id or name fields become empty strings in the
                // AuthData.
                if (result.lineProfile != null) {
                    resultCallBack.invoke(
                        AuthData(
                            "line",
                            result.lineProfile?.userId ?: "",
                            "",
                            result.lineProfile?.displayName ?: ""
                        )
                    )
                } else {
                    ToastView.toastInfo(
                        Numb.getContext(),
                        Numb.getContext().getString(R.string.mythic_login_auth_failure)
                    )
                }
            }
            // Only CANCEL gets its own message; every other response code shows the failure text.
            LineApiResponseCode.CANCEL -> {
                ToastView.toastInfo(
                    Numb.getContext(),
                    Numb.getContext().getString(R.string.mythic_login_auth_cancle)
                )
            }
            else -> {
                ToastView.toastInfo(
                    Numb.getContext(),
                    Numb.getContext().getString(R.string.mythic_login_auth_failure)
                )
            }
        }
    }


    private inner class SignInResult : ActivityResultContract<String, Intent?>() {
        override fun createIntent(context: Context, input: String): Intent {
            // auth always launches with TAG, so the empty-Intent branch is not reached from this
            // class.
            return if (input == TAG) {
                // Asks only for the PROFILE scope, using the channel id that AppInfo supplies.
                LineLoginApi.getLoginIntent(
                    context,
                    AppInfo.lineAppId(Numb.getContext()),
                    LineAuthenticationParams.Builder()
                        .scopes(
                            listOf(Scope.PROFILE)
                        ).build()
                )
            } else {
                Intent()
            }
        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {
            // A non-OK result becomes an empty Intent rather than null, so onLineIntent always
            // gets something to parse.
            return if (Activity.RESULT_OK != resultCode) {
                Intent()
            } else {
                intent
            }
        }
    }

    private fun unRegister() {
        mLineSignInResult?.unregister()
        mLineSignInResult = null
    }


    fun auth(
        mContext: Context,
        result: (AuthData) -> Unit
    ) {
        // Throws ClassCastException when the context is not an AppCompatActivity. A launcher
        // registered by key on activityResultRegistry is not tied to the lifecycle, so it stays
        // registered until unRegister runs.
        val activity = mContext as AppCompatActivity
        // If an earlier auth has not finished, the existing launcher is reused and results still
        // go to the callback captured at that first registration.
        if (mLineSignInResult == null) {
            mLineSignInResult = activity.activityResultRegistry.register(
                TAG,
                SignInResult(),
            ) { intent: Intent? -> this.onLineIntent(intent, resultCallBack = result) }
        }
        mLineSignInResult?.launch(TAG)
    }

    fun logOut() {
        // The logout network call runs on the IO executor; errors are only printed and the caller
        // is never told the outcome.
        ArchTaskExecutor.getIOThreadExecutor().execute {
            try {
                val client =
                    LineApiClientBuilder(
                        Numb.getContext(),
                        AppInfo.lineAppId(Numb.getContext())
                    ).build()
                client.logout()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {

        private const val TAG = "LineSdkManager"

        private var mInstance: LineSdkManager? = null

        /**
         * Creates the instance on the first call and returns that same object afterwards.
         */
        fun getInstance(): LineSdkManager {
            return mInstance ?: LineSdkManager().also { mInstance = it }
        }
    }


}
