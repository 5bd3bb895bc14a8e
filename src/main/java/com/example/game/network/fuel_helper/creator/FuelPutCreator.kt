/*
 * Sends PUT requests to urlPath() through the FuelCore clients, using parameters gathered in the
 * inherited param map. Callers chain addParam or addParams first and then start the request,
 * because each send copies params() into a WeakHashMap at that moment. There are three ways to get
 * the result: a ResultJavaHandler, a lambda that receives a ResultCall, or the suspending
 * onAwaitObj, which parses the client's string response with parseResponse. Both callback variants
 * call hideLoading() before handling any response or failure, and they store the enqueued call in
 * mCall.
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
 * PUT请求创建器类
 * 
 * 功能说明：
 * - 继承自FuelCreator基类，实现PUT请求的具体功能
 * - 支持传统回调方式和协程suspend方式的请求处理
 * - 提供链式调用的参数设置方法
 * - 自动处理响应解析、结果分发和异常处理
 * - 收到结果后隐藏加载状态
 * 
 * @param url 请求的基础URL地址
 */
class FuelPutCreator(url: String) : FuelCreator<FuelPutCreator>(url) {

    /**
     * 添加单个请求参数（重载方法，使用key-value形式）
     * @param key 参数键名
     * @param value 参数值，支持任意类型
     * @return 返回自身实例，支持链式调用
     */
    override fun addParam(key: String, value: Any): FuelPutCreator {
        // A repeated key overwrites the earlier value, and the value is stored as given, without
        // converting it to a string.
        param[key] = value
        return this
    }

    /**
     * 添加单个请求参数（重载方法，使用Pair形式）
     * @param pair 参数对，first为参数键名，second为参数值
     * @return 返回自身实例，支持链式调用
     */
    override fun addParam(pair: Pair<String, Any>): FuelPutCreator {
        // Works the same as the key-value overload, so a duplicate pair.first also replaces the
        // earlier value.
        param[pair.first] = pair.second
        return this
    }

    /**
     * 批量添加请求参数
     * @param map 参数映射，key为参数名，value为参数值
     * @return 返回自身实例，支持链式调用
     */
    override fun addParams(map: Map<String, Any>?): FuelPutCreator {
        // A null map adds nothing. Each value is stored through toString(), so an entry of "page"
        // to 2 is stored as the string "2", unlike addParam, which keeps the original type.
        map?.forEach {
            // Entries whose value is null are skipped rather than stored.
            it.value?.let { v ->
                addParam(it.key, v.toString())
            }
        }
        // Returns the same instance so calls can be chained.
        return this
    }

    /**
     * 异步PUT请求 - 使用回调接口处理结果
     * 
     * @param context 上下文对象
     * @param mClazz 实现了Deserializable接口的模型类，用于响应数据解析
     * @param mHandler 结果处理回调接口，包含成功和失败的处理方法
     */
    override fun <T> asyncObj(
        context: Context?,
        mClazz: ModulesClazz<out T>,
        mHandler: ResultJavaHandler<T>
    ) {
        // After the super call, the request is built from urlPath() and a WeakHashMap copy of
        // params(). If put returns null, nothing is enqueued and mCall is set to null.
        super.asyncObj(context, mClazz, mHandler)
        // 创建PUT请求调用
        val call = FuelCore.fuelClient().put(
            urlPath(), WeakHashMap(params())
        )
        
        // 异步执行请求
        call?.enqueue(object : Callback<String> {
            /**
             * 收到响应回调
             * @param call 请求调用对象
             * @param response 响应对象
             */
            override fun onResponse(call: Call<String>, response: Response<String>) {
                // 隐藏加载状态
                hideLoading()
                
                // 检查HTTP响应是否成功
                if (response.isSuccessful) {
                    // 创建成功结果对象
                    val success = ResultCall.Success(response.body())
                    // 解析响应数据并处理成功结果
                    val call = parseResponse(mClazz, success.value ?: "")
                    // A null body becomes an empty string before parsing. The parsed result is
                    // then passed to success, successRaw and failure in turn, each linked to the
                    // matching handler method.
                    call.success { data ->
                        mHandler.onResult(data)
                    }
                    // Gives the handler the raw form of the parsed result through onResultRaw.
                    call.successRaw { raw ->
                        mHandler.onResultRaw(raw)
                    }
                    // Sends parsing failures from parseResponse to the handler's failure method.
                    call.failure { ex ->
                        mHandler.failure(ex)
                    }
                } else {
                    // HTTP错误处理
                    val error = ResultCall.error<FuelError>(FuelError(response.code(), response.message()))
                    // For a response that is not 2xx, the body is not parsed. The FuelError
                    // carries the HTTP status code and message, for example 404 with its reason
                    // phrase, and it is unwrapped from the ResultCall before being passed to the
                    // handler.
                    mHandler.failure(error.error as FuelError)
                }
            }

            /**
             * 请求失败回调
             * @param call 请求调用对象
             * @param t 异常对象
             */
            override fun onFailure(call: Call<String>, t: Throwable) {
                // 隐藏加载状态
                hideLoading()
                
                // 检查请求是否被取消
                if (call.isCanceled) {
                    // Checking call.isCanceled sends a cancelled request to mHandler.cancel()
                    // rather than failure. The value returned by ResultCall.cancel() here is not
                    // used.
                    ResultCall.cancel()
                    // Tells the handler that the request was cancelled.
                    mHandler.cancel()
                } else {
                    // 其他异常处理
                    val error = ResultCall.error<FuelError>(
                        FuelError(
                            -1,
                            t.message ?: ""
                        )
                    )
                    // Transport failures use code -1 so they can be told apart from HTTP status
                    // codes, and a null exception message becomes an empty string.
                    mHandler.failure(error.error as FuelError)
                }
            }
        })
        
        // 保存调用对象
        mCall = call
    }

    /**
     * 异步PUT请求 - 使用Lambda表达式处理结果
     * 
     * @param context 上下文对象
     * @param mClazz 实现了Deserializable接口的模型类，用于响应数据解析
     * @param mHandler Lambda表达式，用于处理请求结果
     */
    override fun <T> asyncObj(
        context: Context?,
        mClazz: ModulesClazz<out T>,
        mHandler: ResultCall<out T, FuelError>.(ResultCall<out T, FuelError>) -> Unit
    ) {
        // Follows the same request flow as the handler variant, but each outcome, whether parsed
        // data, HTTP error, transport error or cancellation, reaches the lambda as one ResultCall,
        // given as both receiver and argument.
        super.asyncObj(context, mClazz, mHandler)
        // 创建PUT请求调用
        val call = FuelCore.fuelClient().put(
            urlPath(), WeakHashMap(params())
        )
        
        // 异步执行请求
        call?.enqueue(object : Callback<String> {
            /**
             * 收到响应回调
             * @param call 请求调用对象
             * @param response 响应对象
             */
            override fun onResponse(call: Call<String>, response: Response<String>) {
                // 隐藏加载状态
                hideLoading()
                
                // 检查HTTP响应是否成功
                if (response.isSuccessful) {
                    // 创建成功结果对象
                    val success = ResultCall.Success(response.body())
                    // 解析响应数据并通过Lambda回调返回成功结果
                    mHandler(
                        parseResponse(mClazz, success.value ?: "")
                    )
                } else {
                    // HTTP错误处理
                    mHandler(
                        ResultCall.error(
                            FuelError(
                                response.code(),
                                response.message()
                            )
                        )
                    )
                }
            }

            /**
             * 请求失败回调
             * @param call 请求调用对象
             * @param t 异常对象
             */
            override fun onFailure(call: Call<String>, t: Throwable) {
                // 隐藏加载状态
                hideLoading()
                
                // 检查请求是否被取消
                if (call.isCanceled) {
                    // Cancellation is passed to the lambda as ResultCall.cancel(), with no
                    // FuelError.
                    mHandler(ResultCall.cancel())
                } else {
                    // 其他异常处理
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
        
        // 保存调用对象
        mCall = call
    }

    /**
     * 协程方式的异步PUT请求 - suspend函数
     * 
     * @param context 上下文对象
     * @param mClazz 实现了Deserializable接口的模型类，用于响应数据解析
     * @return 返回协程结果，包含成功数据或异常信息
     */
    override suspend fun <T> onAwaitObj(
        context: Context?,
        mClazz: ModulesClazz<out T>
    ): ResultCall<out T, FuelError> {
        // 获取协程版本的FlowService实例
        val client = FuelCore.fuelClientFlow()
        
        // 执行PUT请求
        val response = client.put(urlPath(), WeakHashMap(params()))
        
        // 解析响应数据并返回结果
        return suspendCoroutine<ResultCall<out T, FuelError>> { continuation ->
            continuation.resume(parseResponse(mClazz, response ?: ""))
        }
    }
}
