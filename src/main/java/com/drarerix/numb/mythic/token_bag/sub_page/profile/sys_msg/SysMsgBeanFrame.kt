/*
 * Wraps the system message list that Gson reads from the "list" key.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.profile.sys_msg

import com.google.gson.annotations.SerializedName

data class SysMsgBeanFrame(
    @SerializedName("list")
    val list: List<SysMsgBean>
)
