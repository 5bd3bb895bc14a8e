/*
 * User id and display name taken from a user info response.
 */
package com.drarerix.numb.mythic.utils_extra.third_auth.tiktok.model

data class UserInfoTiktok(
    val openId: String,
    val nickName: String
)
