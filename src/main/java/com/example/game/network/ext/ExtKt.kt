/*
 * Turns a raw HTTP response string into a ResultCall and builds JSON request bodies. The
 * configured envelope parser decides success first, then the inner data member named by the
 * envelope is re-serialized and either returned as a raw string for StringModulesClazz or handed
 * to onDeserialize. parseResponse wraps the whole path so that any thrown exception becomes a
 * Failure rather than escaping.
 */
package com.example.game.network.ext

import com.example.game.network.callback.FuelError
import com.example.game.network.callback.ResultCall
import com.example.game.network.entiy.Deserializable
import com.example.game.network.entiy.StringModulesClazz
import com.example.game.network.fuel_helper.FuelHelper
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 解析json字符串为指定对象
 * 传入参数为一个Deserializable子类，直接调用该类的onDeserialize()方法完成解析
 * 成功返回 ResultCall.Success
 * 失败返回 ResultCall.Failure<FuelError>
 */
fun <T> Deserializable<out T>.parseResponse(res: String): ResultCall<T, FuelError> {
    // Any exception here, including a non-object JSON top level, becomes a Failure with the
    // exception message or an empty message.
    try {
        return onParse(res, this)
    } catch (e: Exception) {
        return ResultCall.error(
            FuelError(msg = e.message ?: "")
        )
    }
}


private fun toJson(jsonElement: JsonElement?): String {
    if (jsonElement == null || jsonElement.isJsonNull) return ""
    val data = FuelHelper.getInstance().gson.toJson(jsonElement)
    // An empty object or array counts as no data, so onParse sees {} the same as a missing key.
    return if (data == "[]" || data == "{}") "" else data
}

private fun <T> onParse(res: String, mDeserializable: Deserializable<out T>): ResultCall<T, FuelError> {
    val wrapper = FuelHelper.getInstance().wrapperParse.onWrapperParse(res)
    if (!wrapper.isSuccess()) {
        return ResultCall.error(
            FuelError(
                code = wrapper.onStatusCode(),
                msg = wrapper.onMessage()
            )
        )
    }
    // A missing key yields null, and toJson turns that into an empty string.
    val s = toJson(JsonParser().parse(res).asJsonObject[wrapper.onInnerDataKey()])
    if (mDeserializable is StringModulesClazz) {
        return if (s.isNotEmpty()) ResultCall.successRaw(s)
        //当解析为空时判断是否忽略
        else {
            // With ignore set, empty data still succeeds and carries the envelope message;
            // otherwise it fails with the configured dataMsg.
            return if (mDeserializable.ignore)
                ResultCall.successRaw(wrapper.onMessage())
            else
                ResultCall.error(
                    FuelError(msg = FuelHelper.getInstance().dataMsg())
                )
        }
    } else {

        // Other types treat empty data as success with an empty raw string, not as a failure.
        return if (s.isNotEmpty())
            ResultCall.success(mDeserializable.onDeserialize(FuelHelper.getInstance().gson, s))
        else
            ResultCall.successRaw("")
    }

}
/**
 * body 序列化为json字符串
 */
fun String.createRequestBody(param: Map<String, Any>): RequestBody {
    val json = "application/json; charset=utf-8"
    // A non-empty receiver is sent as the body unchanged; otherwise the params are serialized, so
    // "".createRequestBody(mapOf("a" to 1)) sends {"a":1}.
    return (this.ifEmpty { Gson().toJson(param) })
        .toRequestBody(json.toMediaTypeOrNull())
}
