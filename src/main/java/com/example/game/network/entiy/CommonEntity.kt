package com.example.game.network.entiy

import com.example.game.network.callback.HttpRespondDataWrapper

/**
 * The reply envelope {code, message, data}; code 200 is success.
 */
class CommonEntity(val code: Int = 0, val message: String = "") : HttpRespondDataWrapper {
    override fun isSuccess(): Boolean = code == 200
    override fun onStatusCode(): Int = code
    override fun onMessage(): String = message
    override fun onInnerDataKey(): String = "data"
}
