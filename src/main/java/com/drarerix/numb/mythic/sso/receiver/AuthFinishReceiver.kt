/*
 * Broadcast receiver that forwards every intent it receives to an optional listener, whatever the
 * action; intentFilter supplies the filter to register it with.
 */
package com.drarerix.numb.mythic.sso.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class AuthFinishReceiver : BroadcastReceiver() {
    var listenerReceiver: AuthFinishListenerReceiver? = null
    override fun onReceive(ct: Context?, intent: Intent) {
        listenerReceiver?.onLogInFinish()
    }

    companion object {
        const val AuthFinishReceiver = "AuthFinishReceiver"

        /**
         * 退出登录
         */
        const val LogInFinish = "LogInFinish"

        /**
         * Builds a new filter on each access, matching only the user_out_of_token action.
         */
        val intentFilter: IntentFilter
            get() {
                val intentFilter = IntentFilter()
                intentFilter.addAction("user_out_of_token")
                return intentFilter
            }
    }
}
