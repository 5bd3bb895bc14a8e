/*
 * Gson-mapped question with its id, title and description, each key matching its JSON field.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

data class IssueBean(
    @SerializedName("question_id") val question_id: String,
    @SerializedName("title") val title: String,
    @SerializedName("description") val description: String,
)
