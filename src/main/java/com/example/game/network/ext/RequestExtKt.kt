/*
 * Top-level shortcuts that build requests through the FuelHelper singleton, plus a static-named
 * wrapper for parsing a response string with a Deserializable.
 */
package com.example.game.network.ext

import com.example.game.network.callback.FuelError
import com.example.game.network.callback.ResultCall
import com.example.game.network.entiy.Deserializable
import com.example.game.network.fuel_helper.FuelHelper
import com.example.game.network.fuel_helper.creator.FuelGetCreator

/**
 * Top-level forms of the String extensions: the argument is the URL.
 */
fun post(url: String) = FuelHelper.getInstance().post(url)

fun getReq(url: String) = FuelHelper.getInstance().getReq(url)

fun upload(url: String) = FuelHelper.getInstance().upload(url)

/**
 * Lets a URL string start a GET builder as url.req in Kotlin; the getter is exposed to Java under
 * the name req.
 */
val String.req: FuelGetCreator
    @JvmName("req") get() = FuelHelper.getInstance().getReq(this)

@JvmName("parseResponseOf")
fun <T> parseResponse(mClazz: Deserializable<T>, res: String): ResultCall<T, FuelError> = mClazz.parseResponse(res)
