/*
 * Hook that maps a request URL to the string that is actually used.
 */
package com.example.game.network.callback

interface UrlWrapper {
    fun onUrlWrapper(url: String): String
}
