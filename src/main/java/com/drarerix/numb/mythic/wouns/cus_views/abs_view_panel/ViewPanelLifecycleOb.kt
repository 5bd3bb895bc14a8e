package com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Lifecycle events of the host activity for panels (AbsViewPanel registers itself); by default
 * nothing happens.
 */
interface ViewPanelLifecycleOb : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
    }
}
