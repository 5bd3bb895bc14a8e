package com.drarerix.numb.mythic.wouns.utils

import com.google.gson.annotations.SerializedName

/**
 * Unread counts of the user-centre tabs, keyed by page id ("0" = nothing unread).
 */
class MenuButtonReadSatuWrapper(
    @SerializedName("list") val list: Map<String, String>? = null
) {
    fun toMap(): Map<String, String> = list ?: emptyMap()
}
