/*
 * Open adapter whose every callback does nothing, so a subclass overrides only the outcomes it
 * cares about.
 */
package com.example.game.network.callback

open class ResultJavaHandlerImp<T> : ResultJavaHandler<T> {
    override fun onResult(data: T) {}
    override fun onResultRaw(raw: String) {}
    override fun failure(error: FuelError) {}
    override fun cancel() {}
}
