/*
 * Sends POST requests built from accumulated key-value pairs and delivers the parsed result in
 * three ways: to a Java-style handler, to a Kotlin lambda that receives a ResultCall, or as the
 * return value of a suspend call. Both callback variants first call super.asyncObj, then post a
 * WeakHashMap copy of params() to urlPath(), keep the returned Retrofit Call in mCall, and call
 * hideLoading() in every callback. Responses are sorted three ways: a successful HTTP body goes
 * through parseResponse, a non-2xx status becomes a FuelError with its code and message, and a
 * transport failure becomes either a cancel or a FuelError with code -1. The builder methods
 * return this so that calls can be chained.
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
import java.util.WeakHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FuelPostCreator(url: String) : FuelCreator<FuelPostCreator>(url) {

    /**
     * 添加数据
     */
    override fun addParam(key: String, value: Any): FuelPostCreator {
        param[key] = value
        return this
    }

    /**
     * 添加数据
     */
    override fun addParam(pair: Pair<String, Any>): FuelPostCreator {
        param[pair.first] = pair.second
        return this
    }

    /**
     * 添加数据
     */
    override fun addParams(map: Map<String, Any>?): FuelPostCreator {
        // A null map adds nothing, and entries whose value is null are skipped. Values are stored
        // through toString(), so Int 5 becomes "5", whereas addParam stores the raw value.
        map?.let { value ->
            for ((key, paramValue) in value) {
                if (paramValue != null) {
                    addParam(key, paramValue.toString())
                }
            }
        }
        return this
    }

    /**
     * 异步请求（Java)
     *
     * @param context 上下文
     * @param mClazz 接收的泛型类
     * @param mHandler 接收回调
     */
    override fun <T> asyncObj(
        context: Context?,
        mClazz: ModulesClazz<out T>,
        mHandler: ResultJavaHandler<T>
    ) {
        super.asyncObj(context, mClazz, mHandler)
        // If post returns null, apply is skipped, mCall is set to null and no callback runs.
        mCall = FuelCore.fuelClient().post(urlPath(), WeakHashMap(params()))?.apply { 
            enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    hideLoading()
                    if (response.isSuccessful) {
                        // A null body is parsed as "". The success, successRaw and failure blocks
                        // are each registered on the parsed result, and which of them reaches
                        // mHandler depends on the state that parseResponse returns.
                        mClazz
                            .parseResponse(ResultCall.Success(response.body()).value ?: "")
                            .apply {
                                success { v -> mHandler.onResult(v) }
                                successRaw { rawResult -> mHandler.onResultRaw(rawResult) }
                                failure { err -> mHandler.failure(err) }
                            }
                    } else {
                        // A non-2xx reply, such as 404 "Not Found", becomes FuelError(404, "Not
                        // Found") and goes to mHandler.failure.
                        mHandler.failure(ResultCall.error(error = FuelError(response.code(), response.message())).error)
                    }
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                    hideLoading()
                    // A call that was canceled through mCall is reported with cancel() rather than
                    // as a failure.
                    if ((call.isCanceled)) {
                        ResultCall.cancel()
                        mHandler.cancel()
                    } else {
                        // -1 marks an error that has no HTTP status, and a null exception message
                        // becomes "".
                        mHandler.failure(
                            ResultCall.error(
                                error = FuelError(
                                    -1,
                                    t.message.orEmpty()
                                )
                            ).error
                        )
                    }
                }

            })
        }
    }

    /**
     * 异步请求(Kotlin) - 带加载框
     *
     * @param context 上下文
     * @param mClazz 接收的泛型类
     * @param mHandler 接收回调
     */
    override fun <T> asyncObj(
        context: Context?,
        mClazz: ModulesClazz<out T>,
        mHandler: ResultCall<T, FuelError>.(ResultCall<T, FuelError>) -> Unit
    ) {
        super.asyncObj(context, mClazz, mHandler)
        // Unlike the Java variant, every outcome, cancel included, reaches the caller as one
        // ResultCall value passed to mHandler.
        mCall = FuelCore.fuelClient().post(urlPath(), WeakHashMap(params()))?.apply {
            enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    hideLoading()
                    if (response.isSuccessful) {
                        val success = ResultCall.Success(response.body())
                        mHandler.invoke(
                            mClazz.parseResponse(success.value ?: "")
                        )
                    } else {
                        mHandler.invoke(
                            ResultCall.error(
                                error = FuelError(
                                    response.code(),
                                    response.message()
                                )
                            )
                        )
                    }
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                    hideLoading() // 隐藏加载框
                    if ((call.isCanceled)) mHandler.invoke(ResultCall.cancel())
                    else mHandler.invoke(
                        ResultCall.error(
                            error = FuelError(
                                -1,
                                t.message.orEmpty()
                            )
                        )
                    )
                }
            })
        }
    }

    /**
     * 异步请求 - 带挂起方法
     */
    override suspend fun <T> onAwaitObj(
        context: Context?,
        mClazz: ModulesClazz<out T>
    ): ResultCall<T, FuelError> {
        // The raw body string is fetched directly inside this suspend function. No loading calls
        // are made here, and a null body is parsed as "".
        val result = FuelCore.fuelClientFlow().post(
            url = urlPath(),
            map = WeakHashMap(params())
        )
        // The continuation is resumed at once, so the parsed ResultCall becomes the return value.
        return suspendCoroutine { continuation ->
            continuation.resume(mClazz.parseResponse(result ?: ""))
        }
    }
}
