package com.example.game.network.callback

/**
 * The reply envelope: whether it succeeded, its code and message, and the key holding the data.
 */
interface HttpRespondDataWrapper {
    fun isSuccess(): Boolean
    fun onStatusCode(): Int
    fun onMessage(): String
    fun onInnerDataKey(): String
}
