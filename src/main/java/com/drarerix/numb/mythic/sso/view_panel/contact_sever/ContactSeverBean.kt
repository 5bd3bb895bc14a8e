/*
 * Gson model for one contact entry; each field maps to the JSON key of the same name.
 */
package com.drarerix.numb.mythic.sso.view_panel.contact_sever

import com.google.gson.annotations.SerializedName

data class ContactSeverBean(
    @SerializedName("images")
    val images: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("description")
    val description: String
)
