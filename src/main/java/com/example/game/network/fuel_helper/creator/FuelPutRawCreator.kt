/*
 * Builds and sends a PUT request whose body is a raw string combined with the collected
 * parameters, using the shared client's putRaw. Callers chain addParam, addParams and withRaw,
 * then send in one of three ways: with a handler object, with a result lambda, or by suspending.
 * Both async paths enqueue the call, hide loading on every outcome, turn HTTP errors into
 * FuelError with the status code and transport failures into code -1, and keep the call in mCall.
 * The suspending path returns the parsed result directly.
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
import com.example.game.network.ext.createRequestBody
import com.example.game.network.ext.parseResponse
import com.example.game.network.fuel_helper.core.FuelCore
import com.example.game.network.fuel_helper.request.FuelJsonStr

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FuelPutRawCreator(url: String) : FuelCreator<FuelPutRawCreator>(url), FuelJsonStr<FuelPutRawCreator> {
    /**
     * The body is read only when a request is sent, so withRaw must be called before asyncObj or
     * onAwaitObj; otherwise the body text stays empty.
     */
    private var mRaw: String = ""
    override fun addParam(key: String, value: Any): FuelPutRawCreator {
        param[key] = value
        return this
    }

    override fun addParam(pair: Pair<String, Any>):FuelPutRawCreator {
        param[pair.first] = pair.second
        return this
    }

    /**
     * A null map is ignored. Values are stored through toString, so 5 becomes "5", unlike
     * addParam, which keeps the original type.
     */
    override fun addParams(map: Map<String, Any>?):FuelPutRawCreator {
        map?.entries?.forEach {
            if (it.value != null) {
                addParam(it.key, it.value.toString())
            }
        }
        return this
    }

    override fun <T> asyncObj(
        context: Context?,
        mClazz: ModulesClazz<out T>,
        mHandler: ResultJavaHandler<T>
    ) {
        super.asyncObj(context, mClazz, mHandler)
        // The request body is built here from the current raw text and params(). If putRaw returns
        // null, nothing is enqueued and mCall becomes null.
        val call = FuelCore.fuelClient().putRaw(urlPath(), mRaw.createRequestBody(params()))
        call?.enqueue(object : Callback<String> {
            override fun onResponse(
                call: Call<String>,
                response: Response<String>
            ) {
                hideLoading()
                if (response.isSuccessful) {
                    val success = ResultCall.Success(response.body())
                    // A null response body is parsed as an empty string. The parsed result is then
                    // forwarded to onResult, onResultRaw or failure, depending on its outcome.
                    mClazz.parseResponse(success.value ?: "").apply {
                        success { mHandler.onResult(it) }
                        successRaw { mHandler.onResultRaw(it) }
                        failure { mHandler.failure(it) }
                    }
                } else {
                    // A non-2xx response such as 404 becomes FuelError(404, message) and goes to
                    // failure, not onResult.
                    val failure = ResultCall.error(
                        FuelError(
                            response.code(),
                            response.message()
                        )
                    )
                    mHandler.failure(failure.error as FuelError)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                hideLoading()
                // Cancellation goes to mHandler.cancel. Any other throwable becomes FuelError(-1,
                // message), with an empty message if none is given.
                if (call.isCanceled) {
                    ResultCall.cancel()
                    mHandler.cancel()
                } else {
                    val failure = ResultCall.error(FuelError(-1, t.message ?: ""))
                    mHandler.failure(failure.error as FuelError)
                }

            }

        })
        mCall = call
    }

    override fun <T> asyncObj(
        context: Context?,
        mClazz: ModulesClazz<out T>,
        mHandler: ResultCall<out T, FuelError>.(ResultCall<out T, FuelError>) -> Unit
    ) {
        super.asyncObj(context, mClazz, mHandler)
        val call = FuelCore.fuelClient().putRaw(urlPath(), mRaw.createRequestBody(params()))

        call?.enqueue(object : Callback<String> {
            override fun onResponse(
                call: Call<String>,
                response: Response<String>
            ) {
                hideLoading()
                if (response.isSuccessful) {
                    val success = ResultCall.Success(response.body())
                    // This variant hands the whole ResultCall to one function, so success, HTTP
                    // error and cancellation all arrive through the same lambda.
                    mHandler(mClazz.parseResponse(success.value ?: ""))
                } else {
                    val failure = ResultCall.error(FuelError(response.code(), response.message()))
                    mHandler(failure)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                hideLoading()
                if (call.isCanceled) {
                    mHandler(ResultCall.cancel())
                } else {
                    mHandler(ResultCall.error(FuelError(-1, t.message ?: "")))
                }

            }
        })
        mCall = call
    }

    override suspend fun <T> onAwaitObj(
        context: Context?,
        mClazz: ModulesClazz<out T>
    ): ResultCall<out T, FuelError> {
        // The suspending variant uses the flow client and parses its string directly; a null
        // result parses as an empty string.
        val s = FuelCore.fuelClientFlow().putRaw(
            urlPath(),
            mRaw.createRequestBody(params())
        )
        return mClazz.parseResponse(s ?: "")
    }

    /**
     * Replaces any earlier raw body and returns this so calls can be chained.
     */
    override fun withRaw(mRaw: String): FuelPutRawCreator {
        this.mRaw = mRaw
        return this
    }
}
