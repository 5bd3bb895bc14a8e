/*
 * Hosts a Facebook login for a caller and returns the outcome as an activity result. onCreate
 * reads the event extra, registers the login callback and then starts the login. The SDK's result
 * comes back through onActivityResult into the shared callback manager. Success finishes with
 * RESULT_OK and the AuthData tagged with the event, while cancel or error shows a toast and
 * finishes without a result.
 */
package com.drarerix.numb.mythic.utils_extra.third_auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.wouns.ui.activity.NBaseActivity
import com.drarerix.numb.mythic.wouns.utils.ToastView
import com.drarerix.numb.mythic.wouns.utils.otherlogin.AuthData

class FaceBookLogInDelegateActivity : NBaseActivity() {

    companion object {
        const val paramResKey = "accessToken"
        const val user_auth = "user_auth"


        /**
         * FaceBookSdkManager's result contract builds its intent here for the user_auth input, and
         * onCreate reads the event extra back.
         */
        fun userAuth(context: Context): Intent {
            return Intent(context, FaceBookLogInDelegateActivity::class.java).apply {
                putExtra("event", user_auth)
            }
        }
    }

    private var event = ""


    private fun onFacebookLogIn() {
        FaceBookSdkManager.getInstance().login(this)
    }

    private fun onSuccessData(authData: AuthData) {
        setResult(Activity.RESULT_OK, Intent().apply {
            // FaceBookSdkManager.onResult reads the AuthData back as a Serializable under this
            // key.
            putExtra(paramResKey, authData)
        })
        finish()
    }

    private fun registerFacebookLogIn() {
        FaceBookSdkManager.getInstance().registerCallback(object : JsFacebookLoginCallBack {
            override fun onCancel() {
                ToastView.toastInfo(
                    Numb.getContext(),
                    Numb.getContext().getString(R.string.mythic_login_auth_cancle)
                )
                // Finishing without setResult makes the caller's contract produce an empty Intent,
                // so no AuthData reaches it.
                finish()
            }

            override fun onError(message: String?) {
                ToastView.toastInfo(
                    Numb.getContext(),
                    "${Numb.getContext().getString(R.string.mythic_login_auth_failure)}:${message ?: ""}"
                )
                finish()
            }

            override fun onSuccess(authData: AuthData) {
                authData.mEvent = event
                onSuccessData(authData)
            }

        })
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forwarding, the login result never reaches the callback registered in
        // registerFacebookLogIn.
        FaceBookSdkManager.getInstance().getCallbackManager().onActivityResult(
            requestCode,
            resultCode,
            data
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mythic_chanel_face_book_log_in_delegate)
        event = intent.getStringExtra("event") ?: ""
        // The callback is registered before login starts, so it is in place when the login flow
        // reports back.
        registerFacebookLogIn()
        onFacebookLogIn()
    }


}
