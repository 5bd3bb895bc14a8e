/*
 * Adapts a Retrofit Call to lambda callbacks. async enqueues the call, runs hidLoad first on every
 * outcome and then routes to success, failure or cancel, and it returns the same Call so the
 * caller can cancel it later. createService is a plain pass-through to Retrofit.create.
 */
package com.example.game.network.ext

import com.example.game.network.callback.FuelError
import com.example.game.network.callback.ResultCall
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

fun <T : Any> Call<T>.async(
    success: (ResultCall.Success<T>) -> Unit,
    failure: (ResultCall.Failure<FuelError>) -> Unit = {},
    cancel: (ResultCall.Cancel) -> Unit = {},
    hidLoad: () -> Unit): Call<T> {
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            hidLoad()
            if (response.isSuccessful) {
                success(ResultCall.Success(response.body() as T))
            } else {
                // A non-2xx response goes to failure with the HTTP status code and reason phrase.
                failure(ResultCall.error(FuelError(response.code(), response.message())))
            }
        }
        override fun onFailure(call: Call<T>, t: Throwable) {
            hidLoad()
            // A cancelled call goes to cancel instead of failure; other transport errors are
            // reported with code -1.
            if (call.isCanceled) {
                cancel(ResultCall.cancel())
            } else {
                failure(ResultCall.error( FuelError(-1, t.message ?: "")))
            }
        }
    })
    return this
}

fun <T> Retrofit.createService(service: Class<T>): T {
    return create(service)
}
