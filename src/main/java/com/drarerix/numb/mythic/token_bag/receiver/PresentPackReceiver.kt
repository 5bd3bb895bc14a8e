/*
 * Relays local broadcasts with the USER_INFO_OUT_TOKEN action to one settable listener.
 */
package com.drarerix.numb.mythic.token_bag.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

class PresentPackReceiver : BroadcastReceiver() {

    companion object {
        const val GIFT_BAG_V2_RESULT = "GiftBagV2Result"
        const val USER_INFO_OUT_TOKEN = "user_out_of_token"

        fun getIntentFilter() =
            IntentFilter().apply {
                addAction(USER_INFO_OUT_TOKEN)
            }
    }

    private var mListenerReceiver: PresentPackListenerReceiver? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        // With no listener set the broadcast is dropped; the listener gets the raw intent and
        // reads GIFT_BAG_V2_RESULT itself.
        mListenerReceiver?.onListenerReceiver(context, intent)
    }

    fun setListenerReceiver(mListenerReceiver: PresentPackListenerReceiver?) {
        this.mListenerReceiver = mListenerReceiver
    }

}
