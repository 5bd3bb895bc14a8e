/*
 * Callback contract for Java callers, with one method per request outcome.
 */
package com.example.game.network.callback

interface ResultJavaHandler<T> {
    fun onResult(data: T)
    fun onResultRaw(raw: String)
    fun failure(error: FuelError)
    fun cancel()
}
