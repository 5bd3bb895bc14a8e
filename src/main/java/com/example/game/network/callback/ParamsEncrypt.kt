/*
 * Maps a request's URL and parameters to the parameter map that is actually sent.
 */
package com.example.game.network.callback

interface ParamsEncrypt {
    fun onEncrypt(url: String, param: Map<String, Any>): Map<String, Any>
}
