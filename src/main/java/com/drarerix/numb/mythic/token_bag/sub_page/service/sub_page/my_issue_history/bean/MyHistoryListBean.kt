/*
 * Gson wrapper for the "list" array of history entries, plus a To_Refresh string constant.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.my_issue_history.bean

import com.google.gson.annotations.SerializedName

data class MyHistoryListBean(
    @SerializedName("list")
    val list: List<MyHistoryBean>
) {
    companion object {
        const val To_Refresh = "To_Refresh"
    }
}
