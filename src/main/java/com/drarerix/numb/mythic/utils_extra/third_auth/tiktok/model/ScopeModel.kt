/*
 * One scope's display row: its label resource, its on state and whether users may toggle it.
 */
package com.drarerix.numb.mythic.utils_extra.third_auth.tiktok.model

import androidx.annotation.StringRes

data class ScopeModel(
    val scopeType: ScopeType,
    @StringRes val scopeNameResId: Int,
    val isOn: Boolean,
    val isUserToggleable: Boolean
)
