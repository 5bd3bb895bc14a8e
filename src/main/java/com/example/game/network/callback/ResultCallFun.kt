/*
 * Exposes the ResultCall extension helpers as static methods of a ResultCallFun class, so Java
 * code passes the result explicitly; each one only delegates.
 */
@file:JvmName("ResultCallFun")

package com.example.game.network.callback

fun <T> success(r: ResultCall<T, FuelError>, block: T.(T) -> Unit) = r.success(block)

fun successRaw(r: ResultCall<*, FuelError>, block: String.(String) -> Unit) = r.successRaw(block)

fun failure(r: ResultCall<*, FuelError>, block: FuelError.(FuelError) -> Unit) = r.failure(block)

fun cancel(r: ResultCall<*, FuelError>, block: ResultCall.Cancel.(ResultCall.Cancel) -> Unit) = r.cancel(block)
