// Stand-in for PanelSwitchHelper's PanelSwitchLayout: a LinearContentContainer filling the layout and a
// PanelContainer pinned to its bottom (hidden until a panel opens).
package com.effective.android.panel.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import com.effective.android.panel.view.content.LinearContentContainer
import com.effective.android.panel.view.panel.PanelContainer

class PanelSwitchLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    lateinit var contentContainer: LinearContentContainer
        private set
    lateinit var panelContainer: PanelContainer
        private set

    override fun onFinishInflate() {
        super.onFinishInflate()
        for (i in 0 until childCount) {
            when (val child = getChildAt(i)) {
                is LinearContentContainer -> contentContainer = child
                is PanelContainer -> panelContainer = child
            }
        }
        (panelContainer.layoutParams as LayoutParams).gravity = Gravity.BOTTOM
        panelContainer.visibility = View.GONE
    }
}
