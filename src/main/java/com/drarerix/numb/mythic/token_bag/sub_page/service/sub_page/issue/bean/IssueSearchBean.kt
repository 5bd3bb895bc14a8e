/*
 * One search hit holding the question id and title, shown as a row in IssueSearchPanel.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

data class IssueSearchBean(
    @SerializedName("question_id") val question_id: String,
    @SerializedName("title") val title: String,
) {
    override fun toString(): String {
        return title
    }
}
