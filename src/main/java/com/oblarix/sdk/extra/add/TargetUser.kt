/*
 * Gson-mapped nickname and avatar image string for a user, both nullable.
 */
package com.oblarix.sdk.extra.add

import com.google.gson.annotations.SerializedName

data class TargetUser(
    @SerializedName("nick") var nick: String?,
    @SerializedName("userAvatarImages") var userAvatarImages: String?
)
