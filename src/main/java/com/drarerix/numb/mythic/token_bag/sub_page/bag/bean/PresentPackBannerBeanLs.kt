/*
 * Gson wrapper whose "list" key holds the banner entries.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.bag.bean

import com.google.gson.annotations.SerializedName

data class PresentPackBannerBeanLs constructor(
    @SerializedName("list")
    val list: List<PresentPackBannerBean>
)
