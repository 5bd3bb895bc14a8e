package com.example.game.network.callback

/**
 * The outcome of one request: parsed data, raw data, an error, or a cancel.
 */
sealed class ResultCall<out T, out E> {
    class Success<out T>(val value: T) : ResultCall<T, Nothing>()
    class SuccessRaw(val raw: String) : ResultCall<Nothing, Nothing>()
    class Failure<out E>(val error: E) : ResultCall<Nothing, E>()
    object Cancel : ResultCall<Nothing, Nothing>()

    companion object {
        fun <T> success(value: T): ResultCall<T, Nothing> = Success(value)
        fun successRaw(raw: String): ResultCall<Nothing, Nothing> = SuccessRaw(raw)
        fun <E> error(error: E): Failure<E> = Failure(error)
        fun cancel(): Cancel = Cancel
    }
}
