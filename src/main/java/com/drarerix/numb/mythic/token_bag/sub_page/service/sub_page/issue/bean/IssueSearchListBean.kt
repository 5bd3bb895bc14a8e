/*
 * Search response body. A missing "list" stays null, which the panel handles like an empty list.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.issue.bean

import com.google.gson.annotations.SerializedName

data class IssueSearchListBean(@SerializedName("list") val list: List<IssueSearchBean>? = null)
