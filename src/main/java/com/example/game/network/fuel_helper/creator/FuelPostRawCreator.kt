/*
 * Sends a POST request whose body is built from a raw string plus the collected parameters, and
 * hands the parsed reply to a caller. The builder methods fill in the parameters and the raw text
 * first. Each request method then builds the body from that state at call time. The two asyncObj
 * variants enqueue a Retrofit call and route an HTTP success, an HTTP error, a cancellation or a
 * transport failure to the handler. onAwaitObj instead suspends on the flow client and parses the
 * returned string.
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

class FuelPostRawCreator(url: String) : FuelCreator<FuelPostRawCreator>(url), FuelJsonStr<FuelPostRawCreator> {

    /**
     * Raw body text, set by withRaw and read each time a request builds its body, so withRaw must
     * run before the request methods.
     */
    private var mRaw = ""

    override fun addParam(key: String, value: Any): FuelPostRawCreator {
        this.param[key] = value
        return this
    }

    override fun addParam(pair: Pair<String, Any>): FuelPostRawCreator {
        this.param[pair.first] = pair.second
        return this
    }

    /**
     * A null map is skipped, and each value is stored through toString, so a number or object
     * reaches the body as its text form.
     */
    override fun addParams(map: Map<String, Any>?): FuelPostRawCreator {
        map?.entries?.forEach {
            if (null != it.value) {
                this.addParam(it.key, it.value.toString())
            }
        }
        return this
    }

    override fun <T> asyncObj(
        context: Context?,
        mClazz: ModulesClazz<T>,
        mHandler: ResultJavaHandler<T>
    ) {
        super.asyncObj(context, mClazz, mHandler)
        // The body is created from mRaw together with params() at this moment, so parameters added
        // after this call are not sent.
        val postRaw = FuelCore.fuelClient().postRaw(
            url = urlPath(),
            body = mRaw.createRequestBody(params())
        )
        postRaw?.enqueue(object : Callback<String?> {
            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                // Loading is hidden on both paths before any handler runs.
                hideLoading()
                if (response.isSuccessful) {
                    val success = ResultCall.Success(response.body())
                    // A null body is parsed as an empty string; the parsed result then calls
                    // whichever of onResult, onResultRaw or failure its blocks select.
                    parseResponse(mClazz, success.value ?: "").apply {
                        success {
                            mHandler.onResult(it)
                        }
                        successRaw {
                            mHandler.onResultRaw(it)
                        }
                        failure {
                            mHandler.failure(it)
                        }
                    }
                } else {
                    // A non-2xx reply becomes a FuelError carrying the HTTP code and status
                    // message, for example 404 and its reason text.
                    val error = ResultCall.error(
                        FuelError(
                            response.code(),
                            response.message()
                        )
                    )
                    mHandler.failure(error.error)
                }
            }

            override fun onFailure(call: Call<String?>, t: Throwable) {
                hideLoading()
                // A call cancelled through mCall is reported as a cancellation, not as an error.
                if (call.isCanceled) {
                    ResultCall.cancel()
                    mHandler.cancel()
                } else {
                    // Transport failures use code -1, which keeps them apart from HTTP status
                    // codes, and an empty message when the throwable has none.
                    val error = ResultCall.error(
                        FuelError(
                            -1,
                            t.message ?: ""
                        )
                    )
                    mHandler.failure(error.error)
                }
            }
        })
        // The call is stored after enqueue, and it is null when postRaw returned null.
        this.mCall = postRaw
    }

    /**
     * Follows the same flow as the handler variant, but every outcome, including cancel, is passed
     * to the single lambda as a ResultCall.
     */
    override fun <T> asyncObj(
        context: Context?,
        mClazz: ModulesClazz<T>,
        mHandler: ResultCall<T, FuelError>.(ResultCall<T, FuelError>) -> Unit
    ) {
        super.asyncObj(context, mClazz, mHandler)
        val postRaw = FuelCore.fuelClient().postRaw(
            url = urlPath(),
            body = mRaw.createRequestBody(params())
        )
        postRaw?.enqueue(object : Callback<String?> {
            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                hideLoading()
                if (response.isSuccessful) {
                    val success = ResultCall.Success(response.body())
                    mHandler.invoke(parseResponse(mClazz, success.value ?: ""))
                } else {
                    val error = ResultCall.error(
                        FuelError(
                            response.code(),
                            response.message()
                        )
                    )
                    mHandler.invoke(error)
                }
            }

            override fun onFailure(call: Call<String?>, t: Throwable) {
                hideLoading()
                if (call.isCanceled) {
                    val cancel = ResultCall.cancel()
                    mHandler.invoke(cancel)
                } else {
                    val error = ResultCall.error(
                        FuelError(
                            -1,
                            t.message ?: ""
                        )
                    )
                    mHandler.invoke(error)
                }
            }
        })
        this.mCall = postRaw
    }

    override suspend fun <T> onAwaitObj(
        context: Context?,
        mClazz: ModulesClazz<T>,
    ): ResultCall<T, FuelError> {
        // Uses the flow client, whose postRaw returns the body string directly; a null body is
        // parsed as empty, and no loading indicator is touched.
        val postRaw = FuelCore.fuelClientFlow().postRaw(
            url = urlPath(),
            body = mRaw.createRequestBody(params())
        )
        return parseResponse(mClazz, postRaw ?: "")
    }

    /**
     * Replaces any earlier raw text and returns this, so it can be chained with the other builder
     * methods.
     */
    override fun withRaw(mRaw: String): FuelPostRawCreator {
        this.mRaw = mRaw
        return this
    }


}
