/*
 * Gson wrapper carrying one ticket under the "info" key.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.bean

import com.google.gson.annotations.SerializedName

data class OnLineBeanInfo(
    @SerializedName("info")
    val info: OnLineBean? = null
)
