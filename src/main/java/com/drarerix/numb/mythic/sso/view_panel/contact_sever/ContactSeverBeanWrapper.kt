/*
 * Gson model for the /apiNew reply: a text block and an optional list of entries.
 */
package com.drarerix.numb.mythic.sso.view_panel.contact_sever

import com.google.gson.annotations.SerializedName

data class ContactSeverBeanWrapper(
    @SerializedName("content")
    var content: String = "",
    @SerializedName("list")
    var list: List<ContactSeverBean>? = null
)
