/*
 * Gson model of one banner entry, with its id, type, target URL, image URL and package name. The
 * companion holds three string constants. toMap round-trips the bean through JSON, so numeric
 * fields such as id come back as Double values under Gson's default map handling.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.bag.bean

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.annotations.SerializedName

data class PresentPackBannerBean constructor(
    @SerializedName("id")
    val id: Int,
    @SerializedName("type")
    val type: String,
    @SerializedName("url")
    val url: String,
    @SerializedName("images")
    val images: String,
    @SerializedName("packageName")
    val packageName: String,
) {
    companion object {
        const val app = "app"
        const val web_view = "webview"
        const val web = "web"
    }

    @Suppress("UNCHECKED_CAST")
    fun toMap(): Map<String, Any> = GsonUtils.fromJson(GsonUtils.toJson(this), Map::class.java) as Map<String, Any>
}
