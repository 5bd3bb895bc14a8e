/*
 * Holds one gift tab, with a display name and a type id, read by Gson.
 */
package com.oblarix.sdk.extra.add.gift

import com.google.gson.annotations.SerializedName

data class GiftTabModel(
    @SerializedName("name") val name: String?,
    @SerializedName("type_id") val typeId: Int?
)
