/*
 * Wraps Twitter SDK login around SevenPlayTwitterActivity. logIn stores the caller's callback and
 * opens that activity, which calls authTwitter and forwards its results through onActivityResult.
 * On success an AuthData goes to the stored callback, and on failure the pending authorization is
 * cancelled. Either way the page is closed through AuthTwitterPageCallback. twitterInit configures
 * the SDK from string resources, and the auth client is created lazily on first use.
 */
package com.drarerix.numb.mythic.utils_extra.third_auth

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.wouns.utils.otherlogin.AuthData
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient

class SevenPlayTwitterManager {

    /**
     * Created on first access, so it is only built when an auth, logout or result forward first
     * needs it.
     */
    private val mTwitterAuthClient: TwitterAuthClient by lazy {
        TwitterAuthClient()
    }

    private fun twitterKey(): String {
        return Numb.getContext().getString(R.string.mythic_twitter_consumer_key)
    }
    private fun twitterSecret(): String {
        return Numb.getContext().getString(R.string.mythic_twitter_consumer_secret)
    }

    fun authTwitter(activity: Activity, pageCallback: AuthTwitterPageCallback?) {
        mTwitterAuthClient.authorize(activity, object : Callback<TwitterSession?>() {
            override fun failure(exception: TwitterException?) {
                // Cancels the pending authorization before closing the page; a null exception
                // message is passed on as an empty string.
                mTwitterAuthClient.cancelAuthorize()
                Log.d(TAG, "failure: " + exception?.message)
                pageCallback?.close(exception?.message ?: "")
            }

            override fun success(result: Result<TwitterSession?>?) {
                // userId and id are turned to text with toString, so a missing result or session
                // yields the text "null" rather than an empty string.
                val userName = result?.data?.userName ?: ""
                val userId = result?.data?.userId.toString()
                val deviceId = result?.data?.id.toString()
                Log.i("userName", userName)
                Log.i("userId", userId)
                mAuthTwitterCallback?.success(
                    AuthData(
                        "twitter",
                        userId,
                        "",
                        userName
                    )
                )
                // Cleared after delivery so a later successful authorization cannot reach a stale
                // caller.
                mAuthTwitterCallback = null
                pageCallback?.close(null)
            }
        })
    }

    private var mAuthTwitterCallback: AuthTwitterCallback? = null

    /**
     * The callback must be stored before the activity opens, because authTwitter reads it from
     * this field, not from its own arguments.
     */
    fun logIn(activity: Activity, mAuthTwitterCallback: AuthTwitterCallback?) {
        this.mAuthTwitterCallback = mAuthTwitterCallback
        SevenPlayTwitterActivity.entry(activity)
    }

    fun logOut() {
        mTwitterAuthClient.cancelAuthorize()
        // Besides cancelling any pending authorization, this removes the active session that
        // TwitterCore keeps.
        TwitterCore.getInstance().sessionManager.clearActiveSession()
    }


    /**
     * Passes results to the auth client, which completes the pending authorize call and fires its
     * callback.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        mTwitterAuthClient.onActivityResult(requestCode, resultCode, data)
    }

    /*初始化 Twitter SDK*/
    fun twitterInit() {
        val mTwitterKey = twitterKey()
        val mTwitterSecret = twitterSecret()
        // Builds the SDK configuration from the consumer key and secret string resources, with
        // debug logging turned on.
        Twitter.initialize(
            TwitterConfig.Builder(Numb.getContext())
                .logger(DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(TwitterAuthConfig(mTwitterKey, mTwitterSecret))
                .debug(true)
                .build()
        )
    }


    companion object {

        private const val TAG = "TwitterManager"

        private var mManager: SevenPlayTwitterManager? = null

        fun getInstance(): SevenPlayTwitterManager {
            return mManager ?: SevenPlayTwitterManager().also {
                mManager = it
            }
        }
    }

    /**
     * Receives the AuthData after a successful login; it is held only until one success is
     * delivered.
     */
    interface AuthTwitterCallback {
        fun success(mAuthData: AuthData)
    }

    /**
     * Implemented by the hosting activity, which finishes itself when called.
     */
    interface AuthTwitterPageCallback {
        fun close(message: String?)
    }
}
