/*
 * Screen state: a loading flag and the current model of each scope.
 */
package com.drarerix.numb.mythic.utils_extra.third_auth.tiktok.model

data class MainViewModelViewState(
    val isLoading: Boolean,
    val scopeStates: Map<ScopeType, ScopeModel>
)
