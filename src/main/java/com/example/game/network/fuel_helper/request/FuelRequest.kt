/*
 * Contract for a request builder. The chaining adders collect parameters, and a send method then
 * delivers the outcome in one of three ways: to a ResultJavaHandler, to a Kotlin lambda that takes
 * a ResultCall, or as the return value of a suspend call. The String variants take an ignore flag,
 * while the object variants take a ModulesClazz that parses the reply. The default methods only
 * reorder arguments and forward to the abstract overloads.
 */
package com.example.game.network.fuel_helper.request

import android.content.Context
import com.blankj.utilcode.util.ActivityUtils
import com.example.game.network.callback.FuelError
import com.example.game.network.callback.ResultCall
import com.example.game.network.callback.ResultJavaHandler
import com.example.game.network.entiy.ModulesClazz

/**
 * A request being built: R is the creator itself, so the adders chain.
 * Kotlin handlers get the result both as receiver and as parameter.
 */
interface FuelRequest<R> {
    fun addParam(key: String, value: Any): R
    fun addParam(pair: Pair<String, Any>): R
    fun addParams(map: Map<String, Any>?): R

    fun asyncJsonString(context: Context?, ignore: Boolean, mHandler: ResultJavaHandler<String>)
    fun asyncJsonString(context: Context?, ignore: Boolean, mHandler: ResultCall<String, FuelError>.(ResultCall<String, FuelError>) -> Unit)
    fun <T> asyncObj(context: Context?, mClazz: ModulesClazz<T>, mHandler: ResultJavaHandler<T>)
    fun <T> asyncObj(context: Context?, mClazz: ModulesClazz<T>, mHandler: ResultCall<T, FuelError>.(ResultCall<T, FuelError>) -> Unit)
    suspend fun awaitJsonString(context: Context?, ignore: Boolean): ResultCall<String, FuelError>
    suspend fun <T> awaitObj(context: Context?, mClazz: ModulesClazz<T>): ResultCall<T, FuelError>

    /**
     * Same call as asyncObj(context, clazz, handler), but with the class first so the lambda can
     * trail the call.
     */
    fun <T> asyncObj(clazz: ModulesClazz<T>, context: Context? = null, handler: ResultCall<T, FuelError>.(ResultCall<T, FuelError>) -> Unit) =
        asyncObj(context, clazz, handler)

    fun <T> asyncObj(modulesClazz: ModulesClazz<T>, handler: ResultCall<T, FuelError>.(ResultCall<T, FuelError>) -> Unit) =
        asyncObj(null, modulesClazz, handler)

    /**
     * isFormLoading shows the loader over the top activity; isToast leaves messages to the handler.
     */
    fun asyncJsonString(
        context: Context? = null, ignore: Boolean = false, isToast: Boolean = false, isFormLoading: Boolean = false,
        handler: ResultCall<String, FuelError>.(ResultCall<String, FuelError>) -> Unit
    ) = asyncJsonString(if (isFormLoading) ActivityUtils.getTopActivity() else context, ignore, handler)

    /**
     * urlPath and params expose the builder's collected state to the send code, as
     * FuelUpLoadMultiCreator does when it builds its form parts.
     */
    fun urlPath(): String
    fun params(): Map<String, Any>
}
