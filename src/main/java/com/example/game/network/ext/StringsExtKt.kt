/*
 * Lets a URL string start a request directly: each extension passes its receiver to the matching
 * FuelHelper singleton method, which returns a request creator for that verb or transfer kind.
 */
package com.example.game.network.ext

import com.example.game.network.fuel_helper.FuelHelper

fun String.getReq() = FuelHelper.getInstance().getReq(this)

 fun String.delete() =
    FuelHelper.getInstance().delete(this)


fun String.download() =
    FuelHelper.getInstance().download(this)


fun String.put() =
    FuelHelper.getInstance().put(this)


fun String.putRaw() =
    FuelHelper.getInstance().putRaw(this)


fun String.post() =
    FuelHelper.getInstance().post(this)


fun String.postRaw() =
    FuelHelper.getInstance().postRaw(this)


fun String.upLoadMulti() =
    FuelHelper.getInstance().upLoadMulti(this)


fun String.upload() =
    FuelHelper.getInstance().upload(this)
