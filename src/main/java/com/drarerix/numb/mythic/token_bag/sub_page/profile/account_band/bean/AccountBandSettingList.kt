/*
 * Gson-mapped entry holding one sign-in channel's id, name and three flags. Every field is a
 * String, so the flags are "1" or "0" text and must be compared as strings. The property names do
 * not all match the JSON keys: "logined" fills logIn and "islogin" fills isLogin.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

data class AccountBandSettingList(

    @SerializedName("id")
    val id:String,

    /* 是否显示绑定 1显示  0不显示*/
    @SerializedName("noLogin")
    val noLogin:String,

    /*  是否是从游戏登陆  1是 在游戏登陆过  0是 没有在游戏登陆过*/
    @SerializedName("logined")
    val logIn:String,

    /*  是否绑定  1是 已绑定  0是 未绑定*/
    @SerializedName("islogin")
    val isLogin:String,

    @SerializedName("name")
    val name:String

){

    /**
     * String constants kept for comparing against the String fields above, so the comparison is
     * text against text.
     */
    companion object{

        const val Line = "2"
        const val FaceBook = "1"
        const val Google = "3"
        const val Mobile = "4"
        const val Twitter = "5"
        const val onBandOver = "1"
    }
}
