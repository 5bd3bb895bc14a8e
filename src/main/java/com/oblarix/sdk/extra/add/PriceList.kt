/*
 * Gson-mapped price page payload with agreement texts, button label, title and a list of
 * PriceListItem entries, every field nullable.
 */
package com.oblarix.sdk.extra.add

import com.google.gson.annotations.SerializedName

data class PriceList(
    @SerializedName("agree") val agree: String?,
    @SerializedName("agree1") val agree1: String?,
    @SerializedName("agree2") val agree2: String?,
    @SerializedName("btn") val btn: String?,
    @SerializedName("list") val list: List<PriceListItem>?,
    @SerializedName("title") val title: String?
)
