/*
 * Turns the raw JSON text of a reply into its HttpRespondDataWrapper envelope.
 */
package com.example.game.network.callback

interface HttpRespondDataWrapperParse {
    fun onWrapperParse(json: String): HttpRespondDataWrapper
}
