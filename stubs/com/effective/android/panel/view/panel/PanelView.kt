// Stand-in for PanelSwitchHelper's PanelView: one panel (its children, or app:panel_layout) that
// the view app:panel_trigger opens.
package com.effective.android.panel.view.panel

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.effective.android.panel.view.referenceAttr

class PanelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), IPanelView {
    override val bindingTriggerViewId: Int = attrs.referenceAttr("panel_trigger")
    private val panelLayout = attrs.referenceAttr("panel_layout")

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (panelLayout != 0) LayoutInflater.from(context).inflate(panelLayout, this, true)
    }
}
