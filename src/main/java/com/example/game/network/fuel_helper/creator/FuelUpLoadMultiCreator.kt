/*
 * Builds and sends a multipart upload. Callers chain file, files or filesStr calls and addParam
 * calls to fill a file list and the inherited param map, then send through one of two
 * callback-based asyncObj overloads or the suspending onAwaitObj. Each send path turns every
 * collected file into a form-data part and every parameter value into a string. It passes the URL,
 * parameters and parts to uploadMore on a client from FuelCore. The body is parsed by the given
 * ModulesClazz into a ResultCall, while HTTP errors and transport failures become FuelError
 * values; files and parameters must be added before sending, because parts are built at send time.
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
import com.example.game.network.fuel_helper.request.FuelUpLoadMulti

import java.io.File
import java.util.ArrayList
import java.util.WeakHashMap

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FuelUpLoadMultiCreator(
    url: String
) : FuelCreator<FuelUpLoadMultiCreator>(url), FuelUpLoadMulti<FuelUpLoadMultiCreator> {
    /**
     * Files are sent in the order they were added. This class only adds to the list and never
     * clears it, so reusing a creator sends every earlier file again.
     */
    private val mFileLs = ArrayList<File>()


    override fun addParam(key: String, value: Any): FuelUpLoadMultiCreator {
        param.put(key, value)
        return this
    }

    override fun addParam(pair: Pair<String, Any>): FuelUpLoadMultiCreator {
        param.put(pair.first, pair.second)
        return this
    }

    /**
     * Null map values are skipped and the rest are stored as their toString form, so {"a": 1, "b":
     * null} adds only "a" -> "1".
     */
    override fun addParams(map: Map<String, Any>?): FuelUpLoadMultiCreator {
        map?.run {
            for (mutableEntry in this) {
                mutableEntry.value?.run {
                    addParam(mutableEntry.key, value = this.toString())
                }
            }
        }
        return this
    }

    override fun <T> asyncObj(
        context: Context?,
        mClazz: ModulesClazz<out T>,
        mHandler: ResultJavaHandler<T>
    ) {
        // The base-class step runs before the file check, so it also runs when this method fails
        // at once for lack of files.
        super.asyncObj(context, mClazz, mHandler)
        // With no files the handler gets a FuelError with a fixed message and no request is built.
        if (mFileLs.isNullOrEmpty()) {
            mHandler.failure(FuelError(msg = "文件不存在"))
            return
        }

        val fileMap = arrayListOf<MultipartBody.Part>()

        // Each file becomes its own part under the form field "name", with the file's name as
        // filename. For example, a.jpg and b.png give two parts, both named "name".
        mFileLs.forEach {
            val requestFile = RequestBody.create(
                MultipartBody.FORM.toString().toMediaTypeOrNull(),
                it
            )
            fileMap.add(
                MultipartBody.Part.createFormData("name", it.name, requestFile)
            )
        }

        // Every parameter is stringified here, so {"page": 2} is sent as {"page": "2"}.
        val mParams = mutableMapOf<String, String>()
        params().forEach {
            mParams[it.key] = it.value.toString()
        }


        // The Call is stored in mCall before it is enqueued. If uploadMore returns null, nothing
        // is sent and the handler is never called.
        FuelCore.fuelClientV2().uploadMore(urlPath(), WeakHashMap(mParams), fileMap)
            ?.also { mCall = it }
            ?.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    // 不管成功与否先隐藏对话框
                    hideLoading()
                    // Only 2xx responses are parsed, and a null body is parsed as an empty string.
                    // Any other status becomes a FuelError carrying the HTTP code and message.
                    if (response.isSuccessful) {
                        val success = ResultCall.Success(response.body())
                        val result = mClazz.parseResponse(success.value ?: "")
                        // All three hooks are registered on the parsed result; which of them fire
                        // is decided by the ResultCall extensions success, successRaw and failure.
                        result.success {
                            mHandler.onResult(it)
                        }
                        result.successRaw {
                            mHandler.onResultRaw(it)
                        }
                        result.failure {
                            mHandler.failure(it)
                        }
                    } else mHandler.failure(
                        ResultCall.error<FuelError>(
                            FuelError(
                                response.code(),
                                response.message()
                            )
                        ).error
                    )
                }

                // A cancelled call goes to mHandler.cancel(). Any other failure becomes a
                // FuelError with code -1 and the throwable's message, or an empty string if it has
                // none.
                override fun onFailure(call: Call<String>, t: Throwable) {
                    hideLoading()
                    if (call.isCanceled) {
                        ResultCall.cancel()
                        mHandler.cancel()
                    } else {
                        mHandler.failure(
                            ResultCall.error<FuelError>(
                                FuelError(
                                    -1,
                                    t.message ?: ""
                                )
                            ).error
                        )
                    }
                }
            })
    }


    /**
     * Follows the same steps as the handler overload. The difference is that every outcome,
     * including the no-file error and cancellation, reaches the lambda as one ResultCall value.
     */
    override fun <T> asyncObj(
        context: Context?,
        mClazz: ModulesClazz<out T>,
        mHandler: ResultCall<out T, FuelError>.(ResultCall<out T, FuelError>) -> Unit
    ) {
        super.asyncObj(context, mClazz, mHandler)
        if (mFileLs.isNullOrEmpty()) {
            mHandler(
                ResultCall.error(
                    FuelError(msg = "文件不存在")
                )
            )
            return
        }

        val fileMap = arrayListOf<MultipartBody.Part>()

        mFileLs.forEach {
            val requestFile = RequestBody.create(
                MultipartBody.FORM.toString().toMediaTypeOrNull(),
                it
            )
            fileMap.add(
                MultipartBody.Part.createFormData("name", it.name, requestFile)
            )
        }

        val mParams = mutableMapOf<String, String>()
        params().forEach {
            mParams[it.key] = it.value.toString()
        }


        FuelCore.fuelClientV2().uploadMore(urlPath(), WeakHashMap(mParams), fileMap)
            ?.also { mCall = it }
            ?.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    // 不管成功与否先隐藏对话框
                    hideLoading()
                    if (response.isSuccessful) {
                        val success = ResultCall.Success(response.body())
                        // The parsed ResultCall is passed through unchanged, so the lambda itself
                        // must tell success from failure.
                        mHandler(
                            mClazz.parseResponse(success.value ?: "")
                        )
                    } else mHandler(
                        ResultCall.error(
                            FuelError(
                                response.code(),
                                response.message()
                            )
                        )
                    )
                }

                // Cancellation is reported as ResultCall.cancel(), while other failures are
                // reported as an error with code -1.
                override fun onFailure(call: Call<String>, t: Throwable) {
                    hideLoading()
                    if (call.isCanceled) {
                        mHandler(
                            ResultCall.cancel()
                        )
                    } else {
                        mHandler(
                            ResultCall.error(
                                FuelError(
                                    -1,
                                    t.message ?: ""
                                )
                            )
                        )
                    }
                }
            })
    }


    override fun file(mFile: File): FuelUpLoadMultiCreator {
        mFileLs.add(mFile)
        return this
    }

    /**
     * The path is wrapped in a File without any check here.
     */
    override fun file(file: String): FuelUpLoadMultiCreator {
        mFileLs.add(File(file))
        return this
    }

    /**
     * A null list is ignored, and each element goes through file() so it is appended in order.
     */
    override fun files(mFiles: List<File>?): FuelUpLoadMultiCreator {
        mFiles?.forEach {
            file(it)
        }
        return this
    }

    /**
     * Each path string goes through file(String), so a null list adds nothing.
     */
    override fun filesStr(mFiles: List<String>?): FuelUpLoadMultiCreator {
        mFiles?.forEach {
            file(it)
        }
        return this
    }

    /**
     * Unlike the asyncObj overloads, this method does not call the base asyncObj, store mCall or
     * call hideLoading. It calls uploadMore on fuelClientFlowV2 directly from the coroutine.
     */
    override suspend fun <T> onAwaitObj(
        context: Context?,
        mClazz: ModulesClazz<out T>
    ): ResultCall<out T, FuelError> {

        // With no files it returns the same error as the other paths and sends nothing.
        if (mFileLs.isNullOrEmpty()) {
            return ResultCall.error(
                FuelError(msg = "文件不存在")
            )
        }
        val fileMap = arrayListOf<MultipartBody.Part>()

        mFileLs.forEach {
            val requestFile = RequestBody.create(
                MultipartBody.FORM.toString().toMediaTypeOrNull(),
                it
            )
            fileMap.add(
                MultipartBody.Part.createFormData("name", it.name, requestFile)
            )
        }

        val mParams = mutableMapOf<String, String>()

        params().forEach {
            mParams[it.key] = it.value.toString()
        }

        val result = FuelCore.fuelClientFlowV2().uploadMore(
            urlPath(),
            WeakHashMap(mParams),
            fileMap
        )
        // suspendCoroutine resumes at once with the parsed value, so it adds no waiting of its
        // own. A null result from uploadMore is parsed as an empty string.
        return suspendCoroutine { continuation ->
            continuation.resume(mClazz.parseResponse(result ?: ""))
        }
    }

}
