/*
 * Wraps the JSON "list" array of IssueBean. The list is nullable when the key is absent.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

data class IssueBeanList(@SerializedName("list") val list: List<IssueBean>?)
