/*
 * Holds one service entry read by Gson, plus a message flag that the entry can clear in place.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service

import com.google.gson.annotations.SerializedName

data class GiftFloatServiceItem(
    @SerializedName("id")
    val id: String,
    @SerializedName("images")
    val images: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("isMessage")
    var isMessage: String
) {
    /**
     * Any isMessage value other than "0" counts as on.
     */
    fun isOnMessage(): Boolean = isMessage != SERVICE_OFF

    fun resetMsg() {
        // Sets the flag to "0" on this same object, so isOnMessage returns false for anyone
        // holding a reference to it.
        isMessage = SERVICE_OFF
    }

    companion object {
        private const val SERVICE_OFF = "0"
        const val ON_LINE_ID = "1"
        const val ISSUE_ID = "2"
        const val Line_ID = "3"
        const val Email_ID = "4"
        const val WE_CHAT_ID = "5"
    }
}
