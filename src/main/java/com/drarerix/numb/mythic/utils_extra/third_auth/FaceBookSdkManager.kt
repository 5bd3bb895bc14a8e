/*
 * Wraps the Facebook login SDK for the delegate activity and for callers that want AuthData.
 * resultRegister registers a result launcher on the caller's activity registry and launches
 * FaceBookLogInDelegateActivity. That activity calls registerCallback and login, and on success a
 * Graph me request turns the access token into AuthData. The delegate returns it as an extra, and
 * onResult unregisters the launcher and hands the AuthData to the caller. The singleton holds the
 * callback manager and the launcher, so one launch is pending at a time.
 */
package com.drarerix.numb.mythic.utils_extra.third_auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.wouns.utils.otherlogin.AuthData
import org.json.JSONException
import org.json.JSONObject

class FaceBookSdkManager private constructor() {

    companion object {

        private const val TAG = "FaceBookSdkManager"
        private var mInstance: FaceBookSdkManager? = null

        fun getInstance(): FaceBookSdkManager = when (val curInstance = mInstance) {

            null -> FaceBookSdkManager().also { mInstance = it }

            else -> curInstance
        }

    }

    /**
     * The delegate activity's onActivityResult feeds login results into this manager, which
     * dispatches them to the callback registered below.
     */
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    /**
     * Runs once, when getInstance first creates the singleton, using the application context.
     */
    init {
        FacebookSdk.sdkInitialize(Numb.getContext())
    }


    private var mFaceBookSignInResult: ActivityResultLauncher<String>? = null

    fun getCallbackManager(): CallbackManager {
        return callbackManager
    }

    fun login(context: Activity) {
        LoginManager.getInstance()
            .logInWithReadPermissions(
                context,
                listOf("public_profile", "email")
            )
    }

    fun logout() {
        LoginManager.getInstance().logOut()
    }

    fun registerCallback(callBack: JsFacebookLoginCallBack?) {
        LoginManager.getInstance()
            .registerCallback(
                getCallbackManager(),
                object : FacebookCallback<LoginResult> {

                    override fun onCancel() {
                        callBack?.onCancel()
                    }

                    override fun onError(error: FacebookException) {
                        // On an authorization error with a current token present, the session is
                        // logged out.
                        if (error is FacebookAuthorizationException) {
                            Log.d(TAG, error.toString())

                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut()
                            }
                        }
                        val message = error.message ?: ""
                        // The message is parsed as JSON. For example,
                        // {"errorMessage":"x","errorCode":5} gives "x(5)", and {} gives "(0)"
                        // through the optString and optInt defaults. A message that is not JSON
                        // ends in onError("").
                        try {
                            val obj = JSONObject(message)
                            val errorMessage = obj.optString("errorMessage")
                            val code = obj.optInt("errorCode")
                            Log.d(TAG, code.toString())

                            callBack?.onError("$errorMessage($code)")

                        } catch (e: JSONException) {
                            e.printStackTrace()
                            callBack?.onError("")
                        }
                    }

                    override fun onSuccess(result: LoginResult) {
                        Log.d(TAG, "onSuccess")
                        val accessToken = result.accessToken
                        // Captured so the asynchronous Graph callback uses the listener given at
                        // registration.
                        val back = callBack
                        val request = GraphRequest.newMeRequest(
                            accessToken
                        ) { `object`, response ->
                            back ?: return@newMeRequest
                            // A failed profile request reports an error, not an empty identity.
                            if (`object` == null || response?.error != null) {
                                back.onError(response?.error?.errorMessage ?: "")
                                return@newMeRequest
                            }
                            val id = `object`?.optString("id") ?: ""
                            val name = `object`?.optString("name") ?: ""
                            // Only id and name reach AuthData, even though more fields are
                            // requested below.
                            val authData = AuthData("facebook", id, mNickName = name)

                            back.onSuccess(authData)
                        }
                        val parameters = bundleOf(
                            "fields" to "picture,name,id,email,permissions"
                        )

                        request.parameters = parameters
                        // Runs off the calling thread, and the lambda above fires when the
                        // response arrives.
                        request.executeAsync()
                    }
                }
            )
    }

    fun resultRegister(mContext: Context, result: (AuthData) -> Unit) {

        // Precondition: the context must be an AppCompatActivity, or the cast throws
        // ClassCastException.
        val activity = mContext as AppCompatActivity

        // A launcher is registered only when none is pending. onResult clears it, so each
        // completed launch registers afresh under the fixed key.
        if (mFaceBookSignInResult == null) {
            mFaceBookSignInResult = activity.activityResultRegistry.register(
                "FaceBookSdkManager",
                ResultRegister(),
            ) {
                onResult(it, result)
            }
        }
        mFaceBookSignInResult?.launch(FaceBookLogInDelegateActivity.user_auth)
    }

    private fun onResult(mIntent: Intent?, result: (AuthData) -> Unit) {
        unRegister()
        if (mIntent != null) {
            // A canceled or failed delegate gives an empty Intent from parseResult, so the extra
            // is null and the callback is skipped.
            val data = mIntent.getSerializableExtra(FaceBookLogInDelegateActivity.paramResKey)
            data ?: return

            if (data is AuthData) {
                result.invoke(data)
            }
        }

    }

    private fun unRegister() {
        mFaceBookSignInResult?.unregister()
        mFaceBookSignInResult = null
    }

    /**
     * The user_auth input maps to the delegate's intent and any other input to an empty Intent. A
     * non-OK result becomes an empty Intent instead of null.
     */
    private class ResultRegister : ActivityResultContract<String, Intent?>() {

        override fun createIntent(context: Context, input: String): Intent {

            return when (input) {
                FaceBookLogInDelegateActivity.user_auth -> FaceBookLogInDelegateActivity.userAuth(
                    context
                )

                else -> Intent()
            }

        }

        override fun parseResult(resultCode: Int, intent: Intent?): Intent? {

            return if (resultCode != Activity.RESULT_OK) {
                Intent()
            } else intent
        }
    }
}
