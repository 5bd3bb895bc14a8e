/*
 * Callback through which PresentPackReceiver hands each received broadcast onward.
 */
package com.drarerix.numb.mythic.token_bag.receiver

import android.content.Context
import android.content.Intent

interface PresentPackListenerReceiver {
    fun onListenerReceiver(context: Context?, intent: Intent?)
}
