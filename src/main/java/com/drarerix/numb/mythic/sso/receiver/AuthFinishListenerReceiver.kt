/*
 * Listener that a receiver notifies when a login-finish event arrives.
 */
package com.drarerix.numb.mythic.sso.receiver

interface AuthFinishListenerReceiver {
    fun onLogInFinish()
}
