/*
 * Describes game service settings parsed by Gson: contact lists, a URL, protocol, fb and line ids,
 * and a file size. Helpers reduce each contact list to its first entry (or "") and turn the size
 * in MB into bytes.
 */
package com.drarerix.numb.mythic.wouns.variables.models

import com.google.gson.annotations.SerializedName

data class GameApiModel(
    @SerializedName("email") val email: List<String>,
    @SerializedName("line") val line: List<String>,
    @SerializedName("time") val time: Int,
    @SerializedName("url") val url: String,
    @SerializedName("WeChat") @get:JvmName("getWechat_2") val wechat: List<String>,
    @SerializedName("protocol") val protocol : String = "", //当前的协议
    @SerializedName("fileSize") val fileSize : String? = "", //文件大小（MB）
    @SerializedName("fb_id") val fbId : String? = "", //fb 的id
    @SerializedName("fb_token") val fbToken : String? = "", //fb 的token
    @SerializedName("line_id") val lineId : String? = ""
) {

    fun getWechat() = if (wechat.isEmpty()) "" else wechat[0]

    /**
     * 取各联系方式列表的第一项
     * */
    fun apiFactoryInfo() = mapOf(
        "email" to (if (email.isNotEmpty()) email[0] else ""),
        "line" to (if (line.isNotEmpty()) line[0] else ""),
        "wechat" to (if (wechat.isNotEmpty()) wechat[0] else "")
    )


    companion object{
        const val API_ENTITY_REQUESTED = "ApiEntityRequested"
        const val FILE_SIZE_UNIT = 1024 * 1024
        const val FILE_SIZE_DEFAULT = 11
    }

    fun onFileSize() : Int{
        val sizeStr = fileSize ?: ""
        var sizeTemp = FILE_SIZE_DEFAULT * FILE_SIZE_UNIT
        if (sizeStr.isNotEmpty()){
            try {
                // Example: "20" gives 20 * 1048576 = 20971520 bytes; null, empty or non-integer
                // text keeps 11 MB, 11534336 bytes.
                sizeTemp = sizeStr.toInt() * FILE_SIZE_UNIT
            }catch (e: Exception){
            }

        }
        return sizeTemp
    }

    override fun toString(): String {
        // Lists only five fields; protocol, fileSize and the fb and line ids are left out.
        return "GameApiModel(email=$email, line=$line, time=$time, url='$url', wechat=$wechat)"
    }
}
