/*
 * Hosts the Twitter authorization screen. entry opens it, onCreate starts authorization through
 * the manager, and onActivityResult passes results back so the SDK client can finish. The manager
 * then calls close, which shows any message and finishes the screen.
 */
package com.drarerix.numb.mythic.utils_extra.third_auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.wouns.ui.activity.NBaseActivity
import com.drarerix.numb.mythic.wouns.utils.ToastView

class SevenPlayTwitterActivity : NBaseActivity(), SevenPlayTwitterManager.AuthTwitterPageCallback {
    companion object {
        fun entry(activity: Activity) {
            activity.startActivity(
                Intent(
                    activity,
                    SevenPlayTwitterActivity::class.java
                )
            )
        }
    }

    override fun isBaseOnWidth(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mythic_chanel_seven_play_twitter_activity)
        SevenPlayTwitterManager.getInstance().authTwitter(this, this)
    }


    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The forwarding has to stay, because the authorize callbacks only fire once
        // TwitterAuthClient sees this result.
        SevenPlayTwitterManager.getInstance().onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Null means success with nothing to show; any other text, even an empty one from a failure,
     * is toasted before finishing.
     */
    override fun close(message: String?) {
        message?.let {
            ToastView.toastInfo(this, it)
        }
        finish()
    }

}
