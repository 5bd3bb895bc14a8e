package com.drarerix.numb.mythic.token_bag.sub_page.profile

import com.google.gson.annotations.SerializedName

/**
---------------------------------------------------------------------------------------------------------------------------------------------------------
    @description

    userAvatarImages 用户头像

    systemMessageImages 系统消息

    messageNum 消息数量

    backgroundImages  背景

    nick 昵称

    currency 货币

    money 钱
 * */
data class UserProfileBean(
        @SerializedName("userAvatarImages")
        val userAvatarImages: String,
        @SerializedName("systemMessageImages")
        val systemMessageImages: String,
        @SerializedName("messageNum")
        val messageNum: Int,
        @SerializedName("backgroundImages")
        val backgroundImages: String,
        @SerializedName("nick")
        val nick: String,
        @SerializedName("currency")
        val currency: String,
        @SerializedName("money")
        val money: String,
        @SerializedName("uid")
        val uid: String,
        @SerializedName("list")
        val list: List<UserProfileFun>? = null,
) {
}
