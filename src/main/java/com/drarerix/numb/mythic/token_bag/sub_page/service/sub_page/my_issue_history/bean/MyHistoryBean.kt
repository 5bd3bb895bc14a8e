/*
 * Gson model of one work-order history entry, with each field mapped to its JSON key. onReadNum
 * turns the unread-count text into a display string, empty when there is nothing to show, and the
 * companion constants are the known values of state.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.my_issue_history.bean

import com.google.gson.annotations.SerializedName
import java.util.regex.Pattern

data class MyHistoryBean(
    @SerializedName("work_id")
    val work_id: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("ordernum")
    val orderNum: String,
    @SerializedName("state")
    val state: String,
    @SerializedName("stateName")
    val stateName: String,
    @SerializedName("avatarImages")
    val avatarImages: String,
    @SerializedName("date")
    val date: String,
    @SerializedName("noReadNum")
    var noReadNum: String? = null,
    @SerializedName("isLast")
    var isLast: Boolean = false
) {
    /**
     * Keeps only the digits of noReadNum: "12 new" gives "12", "005" gives "5", and "0", null or
     * no digits give "".
     */
    fun onReadNum(): String {
        return if (!noReadNum.isNullOrEmpty()) {
            val pattern = Pattern.compile("[^0-9]")
            val matcher = pattern.matcher(noReadNum ?: "")
            val numStr = matcher.replaceAll("").trim()
            if (numStr.isEmpty()) {
                ""
            } else {
                val num = numStr.toInt()
                if (num == 0) {
                    ""
                } else {
                    "$num"
                }
            }
        } else {
            ""
        }
    }

    /**
     * Values that state is compared against.
     */
    companion object {
        const val state_unhanding = "0"
        const val state_handing = "1"
        const val state_handed = "2"
    }
}
