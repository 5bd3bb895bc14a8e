package com.drarerix.numb.mythic.wouns.utils

import com.google.gson.annotations.SerializedName

/**
 * One user-centre tab from the config's "menu": the page id and its state (-1 = hidden).
 */
data class MenuButtonConfig(
    @SerializedName("id") val id: Int,
    @SerializedName("state") val state: Int = 0
) {
    val isOnHide: Boolean
        get() = state == -1
}
