/*
 * Serializable record of a third-party login, with Gson names equal to the property names; only
 * mEvent can change.
 */
package com.drarerix.numb.mythic.wouns.utils.otherlogin

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AuthData(
    @SerializedName("mType") val mType: String,
    @SerializedName("mOpenID") val mOpenID: String,
    @SerializedName("mEvent")var mEvent: String = "",
    @SerializedName("mNickName") val mNickName: String
):Serializable{

}
