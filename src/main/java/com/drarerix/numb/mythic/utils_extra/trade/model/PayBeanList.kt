/*
 * Gson model pairing the swap item list from "list" with an optional "money" string that defaults
 * to empty.
 */
package com.drarerix.numb.mythic.utils_extra.trade.model

import com.google.gson.annotations.SerializedName
import com.drarerix.numb.mythic.wouns.swap.SwapBean

data class PayBeanList(
        @SerializedName("list")
        val list: List<SwapBean.NorSwapBeanListItem>,
        @SerializedName("money")
        val money: String? = ""
)
