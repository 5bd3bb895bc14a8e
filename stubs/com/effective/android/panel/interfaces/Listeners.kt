// Stand-in for PanelSwitchHelper's listener DSL builders (the callbacks the helper reports to).
package com.effective.android.panel.interfaces

import android.view.View
import com.effective.android.panel.view.panel.IPanelView

class OnEditFocusChangeListenerBuilder {
    internal var onFocusChange: ((View?, Boolean) -> Unit)? = null
    fun onFocusChange(block: (view: View?, hasFocus: Boolean) -> Unit) { onFocusChange = block }
}

class OnViewClickListenerBuilder {
    internal var onClickBefore: ((View?) -> Unit)? = null
    fun onClickBefore(block: (view: View?) -> Unit) { onClickBefore = block }
}

class OnKeyboardStateListenerBuilder {
    internal var onKeyboardChange: ((Boolean, Int) -> Unit)? = null
    fun onKeyboardChange(block: (visible: Boolean, height: Int) -> Unit) { onKeyboardChange = block }
}

class OnPanelChangeListenerBuilder {
    internal var onKeyboard: (() -> Unit)? = null
    internal var onNone: (() -> Unit)? = null
    internal var onPanel: ((IPanelView?) -> Unit)? = null
    internal var onPanelSizeChange: ((IPanelView?, Boolean, Int, Int, Int, Int) -> Unit)? = null
    fun onKeyboard(block: () -> Unit) { onKeyboard = block }
    fun onNone(block: () -> Unit) { onNone = block }
    fun onPanel(block: (panel: IPanelView?) -> Unit) { onPanel = block }
    fun onPanelSizeChange(block: (panel: IPanelView?, portrait: Boolean, oldWidth: Int, oldHeight: Int, width: Int, height: Int) -> Unit) {
        onPanelSizeChange = block
    }
}

class ContentScrollMeasurerBuilder {
    internal var getScrollDistance: ((Int) -> Int)? = null
    internal var getScrollViewId: (() -> Int)? = null
    fun getScrollDistance(block: (defaultDistance: Int) -> Int) { getScrollDistance = block }
    fun getScrollViewId(block: () -> Int) { getScrollViewId = block }
}
