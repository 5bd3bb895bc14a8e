/*
 * Holds a VIP offer that Gson reads from the JSON keys content, currency, pack, priceList, tips,
 * title and user. selector is the only mutable field and has no @SerializedName.
 */
package com.oblarix.sdk.extra.add

import com.google.gson.annotations.SerializedName

data class VipInfo(
    @SerializedName("content") val content: List<String>?,
    @SerializedName("currency") val currency: String?,
    @SerializedName("pack") val pack: String?,
    @SerializedName("priceList") val priceList: PriceList?, // 商品列表
    @SerializedName("tips") val tips: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("user") val user: TargetUser?,
    var selector:PriceListItem?

)
