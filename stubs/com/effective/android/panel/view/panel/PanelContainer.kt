// Stand-in for PanelSwitchHelper's PanelContainer: holds the PanelViews; shown at the bottom of the
// PanelSwitchLayout with one panel at a time.
package com.effective.android.panel.view.panel

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class PanelContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    val panels: List<IPanelView>
        get() = (0 until childCount).map { getChildAt(it) }.filterIsInstance<IPanelView>()
}
