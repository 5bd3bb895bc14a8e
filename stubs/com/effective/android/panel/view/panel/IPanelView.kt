// Stand-in for PanelSwitchHelper's IPanelView: a panel and the id of the view that opens it.
package com.effective.android.panel.view.panel

interface IPanelView {
    val bindingTriggerViewId: Int
}
