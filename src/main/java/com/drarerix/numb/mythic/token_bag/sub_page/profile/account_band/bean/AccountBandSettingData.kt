/*
 * Gson-mapped response that carries a list of bind-setting entries and a list of questions; either
 * list may be null.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.profile.account_band.bean

import com.google.gson.annotations.SerializedName

data class AccountBandSettingData(
    @SerializedName("list")
    val list:List<AccountBandSettingList>? = null,
    /*关于bang的问题*/
    @SerializedName("questionList")
    val questionList:List<AccountBandSettingQuestion>? = null,
)
