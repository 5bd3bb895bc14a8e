package com.example.game.network.callback

/**
 * Each runs its block only when the result is of its kind.
 */
fun <T> ResultCall<T, FuelError>.success(block: T.(T) -> Unit) {
    if (this is ResultCall.Success) value.block(value)
}

fun ResultCall<*, FuelError>.successRaw(block: String.(String) -> Unit) {
    if (this is ResultCall.SuccessRaw) raw.block(raw)
}

fun ResultCall<*, FuelError>.failure(block: FuelError.(FuelError) -> Unit) {
    if (this is ResultCall.Failure) error.block(error)
}

fun ResultCall<*, FuelError>.cancel(block: ResultCall.Cancel.(ResultCall.Cancel) -> Unit) {
    if (this is ResultCall.Cancel) block(this)
}
