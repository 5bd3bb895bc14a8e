/*
 * Holds game configuration parsed by Gson, each field bound to its JSON key, and derives the menu
 * buttons and the guest-play and isP flags from it.
 */
package com.drarerix.numb.mythic.wouns.utils

import com.google.gson.annotations.SerializedName

/**
 * @des   游戏配置信息
 */
data class GameConfigBean (
    @SerializedName("gameBackground") var gameBackground: String? = null,
    @SerializedName("companyInformation") val companyInformation: String? = null,
    @SerializedName("sdkBackGround") var sdkBackGround: String? = null,
    @SerializedName("gamePackageDes") val gamePackageDes:String? = null,
    @SerializedName("googlePayNews") val googlePayNews:Int = 0,
    @SerializedName("isTourist") val isTourist:Int = 0,//是否支持游客 0不支持 1支持
    @SerializedName("menu") var menuConfigLs:List<MenuButtonConfig>? = null,
    @SerializedName("isP") var isP:String? = "",//1屏蔽第三方渠道, 0或者其他 拉起第三方
){
    /**
     * Falls back to five default buttons when the menu key is absent or null.
     */
    val buttonConfigLs
    get() = menuConfigLs ?: listOf(
        MenuButtonConfig(1),
        MenuButtonConfig(2),
        MenuButtonConfig(3),
        MenuButtonConfig(100,-1),
        MenuButtonConfig(4)
    )

    fun isTouristSupported():Boolean {
        return isTourist == 1
    }
    fun onIsPy():Boolean {
        return "1" == isP
    }
    fun onIsPyNon():Boolean {
        try {
            // Null gives true, "0" or "1" false, "2" true; a non-number such as "x" throws in
            // toInt, caught as true.
            return isP == null || (isP?.toInt() != 0 && isP?.toInt() != 1)
        }catch (e:Exception){
            return true
        }
    }
}
