/*
 * Gson shape of a chat list reply: the messages, read-state data, the dataTime value and the
 * ticket itself under info.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

data class ChatListBeanLs(
    @SerializedName("list")
    val list: List<ChatListBean>? = null,
    /**chat_id -> 已读文字*/
    @SerializedName("readList")
    val readList: Any? = null,
    /**秒*/
    @SerializedName("dataTime")
    val dataTime: Long = 0L,
    @SerializedName("info")
    val info: OnLineBean? = null
)
