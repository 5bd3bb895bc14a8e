/*
 * Gson-mapped record carrying a message, user id, Long time and signature, all mutable.
 */
package com.drarerix.numb.mythic.wouns.variables.models

import com.google.gson.annotations.SerializedName

data class InfoConfig(
    @SerializedName("msg") var msg: String,
    @SerializedName("userid") var userid: String,
    @SerializedName("time") var time: Long,
    @SerializedName("sign") var sign: String
)
