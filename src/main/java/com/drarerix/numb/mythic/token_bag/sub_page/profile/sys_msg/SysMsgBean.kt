/*
 * Holds one system message read by Gson, with each field taken from the JSON key of the same name.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.profile.sys_msg

import com.google.gson.annotations.SerializedName

data class SysMsgBean(
    @SerializedName("title")
    val title: String,
    @SerializedName("avatarImages")
    val avatarImages: String,
    @SerializedName("date")
    val date: String,
    @SerializedName("content")
    val content: String)
