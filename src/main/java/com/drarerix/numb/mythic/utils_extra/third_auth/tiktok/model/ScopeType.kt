/*
 * Scopes paired with their wire names. fromValue maps a name back to its scope, or returns null
 * when the name is unknown.
 */
package com.drarerix.numb.mythic.utils_extra.third_auth.tiktok.model

enum class ScopeType(val value: String) {
    USER_INFO_BASIC("user.info.basic"),
    VIDEO_UPLOAD("video.upload"),
    VIDEO_LIST("video.list");

    companion object {
        fun fromValue(value: String): ScopeType? = values().firstOrNull { it.value == value }
    }
}
