/*
 * Builds and sends a multipart file upload. A chainable builder collects form parameters into the
 * inherited param map and keeps a single File. One of three senders then turns them into a
 * request: the two asyncObj overloads enqueue a call from FuelCore.fuelClientV2() and report
 * through a Java-style handler or a Kotlin lambda, while onAwaitObj calls
 * FuelCore.fuelClientFlowV2() and returns the parsed result. Each sender converts every parameter
 * value to a string, wraps the file as a form part named "name", and returns an error result when
 * no file is set, so file() must be called first.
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
import com.example.game.network.fuel_helper.request.FuelFile

import java.io.File
import java.util.WeakHashMap

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("UNCHECKED_CAST")
class FuelUpLoadCreator(url: String) : FuelCreator<FuelUpLoadCreator>(url),
    FuelFile<FuelUpLoadCreator> {


    /**
     * 添加参数
     */
    override fun addParam(key: String, value: Any): FuelUpLoadCreator {
        param.put(key, value)
        return this
    }

    /**
     * 添加参数
     */
    override fun addParam(pair: Pair<String, Any>): FuelUpLoadCreator {
        param.put(pair.first, pair.second)
        return this
    }

    /**
     * 添加参数
     */
    override fun addParams(map: Map<String, Any>?): FuelUpLoadCreator {

        // A null map is ignored and entries with null values are skipped. Values are stored as
        // their toString() form, whereas addParam(key, value) stores the object as given.
        map?.entries?.forEach {
            if (it.value != null){
                addParam(it.key, it.value.toString())
            }
        }

        return this
    }

    /**
     * 上传文件 - 回调方式
     */
    override fun <T> asyncObj(context: Context?,
                              mClazz: ModulesClazz<T>,
                              mHandler: ResultJavaHandler<T>) {
        // The base asyncObj runs before the file check, so its work happens even when the upload
        // then fails for a missing file.
        super.asyncObj(context, mClazz, mHandler)
        val call: Call<String>?
        if (mFile == null){
            // Returns before any call is made, so mCall is not set and no request is
            // stored.
            return mHandler.failure(FuelError(msg = "文件不存在"))
        }
        val mediaType = MultipartBody.FORM.toString().toMediaTypeOrNull()
        // The request body is built from the File itself, with the multipart/form-data media type
        // taken from MultipartBody.FORM.
        val requestFile = RequestBody.create(mediaType, mFile!!)

        // MultipartBody.Part 的 partName 使用 name
        val body = MultipartBody.Part.createFormData("name", mFile?.name, requestFile)

        // 添加其他参数
        val paramsStrMap: MutableMap<String, String> = mutableMapOf()
        // Every value is flattened with toString(), so an Int 5 is sent as "5".
        params().forEach {
            paramsStrMap[it.key] = it.value.toString()
        }
        // If upload returns null, nothing is enqueued, the handler is never called and mCall is
        // set to null.
        call = FuelCore.fuelClientV2().upload(urlPath(), WeakHashMap(paramsStrMap), body)

        call?.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                // Loading is hidden in both network callbacks before any result reaches the
                // handler.
                hideLoading()
                if (response.isSuccessful) {
                    val callState =  ResultCall.Success(response.body())
                    // A null body is parsed as an empty string rather than skipped.
                    val success = parseResponse(mClazz, callState.value ?: "")
                    // The parsed result goes through success, successRaw and failure in turn, and
                    // each is given a lambda that forwards to the matching mHandler method.
                    success.success {
                        mHandler.onResult(it)
                    }
                    success.successRaw {
                        mHandler.onResultRaw(it)
                    }
                    success.failure {
                        mHandler.failure(it)
                    }
                } else {
                    // A non-2xx reply is reported with its HTTP code and message, for example
                    // FuelError(404, "Not Found").
                    val failure =
                        ResultCall.error(FuelError(response.code(), response.message()))
                    mHandler.failure(failure.error)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                hideLoading()
                // A cancelled call goes to mHandler.cancel() instead of failure, so the handler
                // can tell cancellation apart from errors.
                if (call.isCanceled){
                    ResultCall.cancel()
                    return mHandler.cancel()
                }
                val failure =
                    ResultCall.error(FuelError(-1, t.message ?: ""))
                mHandler.failure(failure.error)
            }

        })
        mCall = call

    }

    /**
     * 上传文件
     */
    override fun <T> asyncObj(
        context: Context?,
        mClazz: ModulesClazz<T>,
        mHandler: ResultCall<out T, FuelError>.(ResultCall<out T, FuelError>) -> Unit
    ) {
        super.asyncObj(context, mClazz, mHandler)
        val call: Call<String>?
        if (mFile == null){
            // Unlike the handler overload, a missing file is reported by invoking the lambda with
            // an error result.
            mHandler(ResultCall.error(FuelError(msg = "文件不存在")))
            return
        }
        val mediaType = MultipartBody.FORM.toString().toMediaTypeOrNull()
        val requestFile = RequestBody.create(mediaType, mFile!!)

        // MultipartBody.Part 的 partName 使用 name
        val body = MultipartBody.Part.createFormData("name", mFile?.name, requestFile)

        // 添加其他参数
        val paramsStrMap: MutableMap<String, String> = mutableMapOf()
        params().forEach {
            paramsStrMap[it.key] = it.value.toString()
        }
        call = FuelCore.fuelClientV2().upload(urlPath(), WeakHashMap(paramsStrMap), body)
        call?.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                hideLoading()
                if (response.isSuccessful) {
                    val callState =  ResultCall.Success(response.body())
                    // The lambda receives the parsed ResultCall unchanged and has to inspect its
                    // state itself.
                    mHandler.invoke(
                        parseResponse(mClazz, callState.value ?: "")
                    )
                } else {
                    val failure =
                        ResultCall.error(FuelError(response.code(), response.message()))
                    mHandler.invoke(failure)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                hideLoading()
                if (call.isCanceled){
                    // Cancellation reaches the lambda as a ResultCall.cancel() value rather than
                    // as an error.
                    val cancel = ResultCall.cancel()
                    return mHandler.invoke(cancel)
                }
                val failure =
                    ResultCall.error(FuelError(-1, t.message ?: ""))
                mHandler.invoke(failure)
            }

        })
        mCall = call


    }

    /**
     * Only one file is held, and a later call to file() replaces the earlier one.
     */
    private var mFile: File? = null

    /**
     * 添加文件
     */
    override fun file(mFile: File): FuelUpLoadCreator{
        this.mFile = mFile
        return this
    }

    /**
     * 添加文件
     */
    override fun file(file: String): FuelUpLoadCreator{
        // The path is wrapped without checking that it exists, so a wrong path still passes the
        // senders' null check.
        mFile = File(file)
        return this
    }

    /**
     * 上传文件 - 协程方式
     */
    override suspend fun <T> onAwaitObj(context: Context?, mClazz: ModulesClazz<T>): ResultCall<out T, FuelError> {
        if (mFile == null){
            return ResultCall.error(FuelError(msg = "文件不存在"))
        }
        val mediaType = MultipartBody.FORM.toString().toMediaTypeOrNull()
        val requestFile = RequestBody.create(mediaType, mFile!!)

        // MultipartBody.Part 的 partName 使用 name
        val body = MultipartBody.Part.createFormData("name", mFile?.name, requestFile)

        // 添加其他参数
        val paramsStrMap: MutableMap<String, String> = mutableMapOf()
        params().forEach {
            paramsStrMap[it.key] = it.value.toString()
        }

        // This path does not call the base asyncObj or hideLoading, and it does not set mCall; a
        // null result is parsed as "".
        val result = FuelCore.fuelClientFlowV2()
            .upload(urlPath(), WeakHashMap(paramsStrMap), body)
        // The coroutine resumes at once with the parsed value, so any exception thrown by upload
        // propagates to the caller instead of becoming an error result.
        return suspendCoroutine {
            it.resume(parseResponse(mClazz, result ?: ""))
        }
    }

}
