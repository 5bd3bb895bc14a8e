/*
 * Builds and sends an HTTP DELETE request, either through a Java handler, a Kotlin lambda or a
 * suspend call. Parameters go into the inherited param map through the chained addParam methods.
 * Both callback variants first run the base class's asyncObj. They then build the call from
 * urlPath() and a WeakHashMap copy of params(), keep it in mCall and enqueue it. Every response or
 * failure hides loading before the handler sees the result.
 */
package com.example.game.network.fuel_helper.creator

import android.content.Context
import com.example.game.network.callback.FuelError
import com.example.game.network.callback.ResultCall
import com.example.game.network.callback.ResultJavaHandler
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.parseResponse
import com.example.game.network.fuel_helper.core.FuelCore
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.WeakHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Delete 请求的选择器
 */
class FuelDeleteCreator(url: String) : FuelCreator<FuelDeleteCreator>(url) {

    /**
     * A repeated key replaces the earlier value, so the last value added wins.
     */
    override fun addParam(key: String, value: Any): FuelDeleteCreator {
        param[key] = value
        return this
    }

    override fun addParam(pair: Pair<String, Any>): FuelDeleteCreator {
        param[pair.first] = pair.second
        return this
    }

    /**
     * Null values are skipped and the rest are stored as strings, so a map of "id" to 5 stores
     * "5". A null map adds nothing.
     */
    override fun addParams(map: Map<String, Any>?): FuelDeleteCreator {
        map?.forEach { entry ->
            entry.value?.let { v ->
                addParam(entry.key, v.toString())
            }
        }
        return this
    }

    // java callback
    override fun <T> asyncObj(
        context: Context?,
        mClazz: ModulesClazz<T>,
        mHandler: ResultJavaHandler<T>,
    ) {
        // The base class's handling runs before the request is built.
        super.asyncObj(context, mClazz, mHandler)

        // If delete returns null, nothing is enqueued, mCall is null and the handler is never
        // called.
        mCall = FuelCore.fuelClient()
            .delete(urlPath(), WeakHashMap(params()))
            ?.apply {
                enqueue(object : Callback<String> {
                    override fun onResponse(call: Call<String>, response: Response<String>) {
                        hideLoading()
                        if (response.isSuccessful) {
                            // A null body is parsed as an empty string. All three hooks are
                            // registered, and which one runs depends on the state of the parsed
                            // result.
                            ResultCall.Success(response.body())
                                .let { mClazz.parseResponse(it.value ?: "") }
                                .apply {
                                    success { mHandler.onResult(it) }
                                    successRaw { mHandler.onResultRaw(it) }
                                    failure { mHandler.failure(it) }
                                }
                        } else {
                            // A non-2xx response, such as 404, becomes an error holding the HTTP
                            // code and message, and failure runs only if that error is non-null.
                            ResultCall.error(FuelError(response.code(), response.message()))
                                .error
                                ?.let { mHandler.failure(it) }
                        }
                    }

                    override fun onFailure(call: Call<String>, t: Throwable) {
                        hideLoading()
                        // A cancelled call goes to mHandler.cancel instead of failure.
                        if (call.isCanceled) {
                            ResultCall.cancel()
                            mHandler.cancel()
                        } else {
                            // Transport failures use code -1, and a missing exception message
                            // becomes an empty string.
                            ResultCall.error(FuelError(-1, t.message ?: ""))
                                .error
                                ?.let { mHandler.failure(it) }
                        }

                    }

                })
            }
    }

    // kotlin callback
    override fun <T> asyncObj(
        context: Context?,
        mClazz: ModulesClazz<T>,
        mHandler: ResultCall<T, FuelError>.(ResultCall<T, FuelError>) -> Unit,
    ) {
        // Same flow as the Java variant, but every outcome is passed whole to one lambda, which
        // receives it both as receiver and argument.
        super.asyncObj(context, mClazz, mHandler)
        mCall = FuelCore.fuelClient()
            .delete(urlPath(), WeakHashMap(params()))
            ?.apply {
                enqueue(object : Callback<String> {
                    override fun onResponse(call: Call<String>, response: Response<String>) {
                        hideLoading()
                        if (response.isSuccessful) {
                            ResultCall.Success(response.body())
                                .let { mClazz.parseResponse(it.value ?: "") }
                                .apply {
                                    mHandler(this)
                                }
                        } else {
                            ResultCall.error(FuelError(response.code(), response.message()))
                                .apply {
                                    mHandler(this)
                                }
                        }
                    }

                    override fun onFailure(call: Call<String>, t: Throwable) {
                        hideLoading()
                        if (call.isCanceled) {
                            // Cancellation is delivered as a result value so the lambda can tell
                            // it apart from errors.
                            ResultCall.cancel()
                                .apply { mHandler(this) }
                        } else {
                            ResultCall.error(FuelError(-1, t.message ?: ""))
                                .apply { mHandler(this) }
                        }
                    }
                })
            }
    }

    /**
     * Unlike the callback variants, this neither calls the base asyncObj nor stores mCall nor
     * hides loading.
     */
    override suspend fun <T> onAwaitObj(
        context: Context?,
        mClazz: ModulesClazz<T>,
    ): ResultCall<T, FuelError> {
        // Uses urlPath() with the flow client; a null result is parsed as an empty string.
        val result = FuelCore.fuelClientFlow()
            .delete(urlPath(), WeakHashMap(params()))
        // The request has already finished at this point, so the continuation resumes at once with
        // the parsed result.
        return suspendCoroutine { continuation ->
            continuation.resume(mClazz.parseResponse(result ?: ""))
        }
    }
}
