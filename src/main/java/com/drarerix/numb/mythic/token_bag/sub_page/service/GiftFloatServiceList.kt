/*
 * Holds a banner string and the service entry list, both read by Gson.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service

import com.google.gson.annotations.SerializedName

data class GiftFloatServiceList(
    @SerializedName("banner")
    val banner: String,
    @SerializedName("list")
    val list: List<GiftFloatServiceItem>
)
