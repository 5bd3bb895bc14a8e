/*
 * Callbacks for one download: its result, progress, a FuelError failure or a cancel.
 */
package com.example.game.network.callback

interface DownLoadHandler<T> {
    fun success(data: T)
    fun progress(progress: Float)
    fun failure(error: FuelError)
    fun cancel()
}
