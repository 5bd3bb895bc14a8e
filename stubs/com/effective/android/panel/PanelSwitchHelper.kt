// Stand-in for PanelSwitchHelper: switches the PanelSwitchLayout of a fragment between none, the soft
// keyboard and a panel (opened by its trigger view), reporting each change; the content above moves
// up by the panel height (or is shortened, when content scroll-outside is off).
package com.effective.android.panel

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.effective.android.panel.interfaces.ContentScrollMeasurerBuilder
import com.effective.android.panel.interfaces.OnEditFocusChangeListenerBuilder
import com.effective.android.panel.interfaces.OnKeyboardStateListenerBuilder
import com.effective.android.panel.interfaces.OnPanelChangeListenerBuilder
import com.effective.android.panel.interfaces.OnViewClickListenerBuilder
import com.effective.android.panel.view.PanelSwitchLayout
import com.effective.android.panel.view.panel.IPanelView

class PanelSwitchHelper private constructor(private val builder: Builder) {
    private val layout: PanelSwitchLayout = findSwitchLayout(builder.fragment.requireView())!!
    private val edit = layout.contentContainer.editText
    private var state = STATE_NONE
    private var currentPanel: IPanelView? = null
    private var keyboardVisible = false
    private var keyboardHeight = 0
    private var panelWidth = 0
    private var panelHeight = 0

    init {
        edit?.setOnFocusChangeListener { v, hasFocus ->
            builder.focusListeners.forEach { it.onFocusChange?.invoke(v, hasFocus) }
        }
        edit?.setOnClickListener { v ->
            builder.clickListeners.forEach { it.onClickBefore?.invoke(v) }
            toKeyboard()
        }
        layout.panelContainer.panels.forEach { panel ->
            layout.findViewById<View>(panel.bindingTriggerViewId)?.setOnClickListener { v ->
                builder.clickListeners.forEach { it.onClickBefore?.invoke(v) }
                if (state == STATE_PANEL && currentPanel === panel) toKeyboard() else toPanel(panel)
            }
        }
        ViewCompat.setOnApplyWindowInsetsListener(layout) { _, insets ->
            val visible = insets.isVisible(WindowInsetsCompat.Type.ime())
            val height = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            if (visible != keyboardVisible || (visible && height != keyboardHeight)) {
                keyboardVisible = visible
                if (visible) keyboardHeight = height
                builder.keyboardListeners.forEach { it.onKeyboardChange?.invoke(visible, height) }
                if (visible && state != STATE_KEYBOARD) setState(STATE_KEYBOARD, null)
                else if (!visible && state == STATE_KEYBOARD) setState(STATE_NONE, null)
            }
            insets
        }
    }

    /** Closes the keyboard or panel if one is open; true when it did (the back press is then used up). */
    fun hookSystemBackByPanelSwitcher(): Boolean {
        if (state == STATE_NONE) return false
        hideKeyboard()
        setState(STATE_NONE, null)
        return true
    }

    private fun toKeyboard() {
        edit?.requestFocus()
        (layout.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(edit, 0)
        setState(STATE_KEYBOARD, null)
    }

    private fun toPanel(panel: IPanelView) {
        hideKeyboard()
        setState(STATE_PANEL, panel)
    }

    private fun hideKeyboard() {
        (layout.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(layout.windowToken, 0)
    }

    private fun setState(newState: Int, panel: IPanelView?) {
        val panelChanged = currentPanel !== panel
        state = newState
        currentPanel = panel
        val container = layout.panelContainer
        if (panel == null) {
            container.visibility = View.GONE
            scrollContent(0)
            if (newState == STATE_KEYBOARD) builder.panelListeners.forEach { it.onKeyboard?.invoke() }
            else builder.panelListeners.forEach { it.onNone?.invoke() }
            return
        }
        val height = if (keyboardHeight > 0) keyboardHeight else (DEFAULT_PANEL_HEIGHT_DP * layout.resources.displayMetrics.density).toInt()
        container.panels.forEach { (it as View).visibility = if (it === panel) View.VISIBLE else View.GONE }
        container.layoutParams = container.layoutParams.also { it.height = height }
        container.visibility = View.VISIBLE
        scrollContent(height)
        builder.panelListeners.forEach { it.onPanel?.invoke(panel) }
        val width = layout.width
        if (panelChanged || width != panelWidth || height != panelHeight) {
            val portrait = layout.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            builder.panelListeners.forEach { it.onPanelSizeChange?.invoke(panel, portrait, panelWidth, panelHeight, width, height) }
            panelWidth = width
            panelHeight = height
        }
    }

    /** Moves the content's children up by the panel height (measured views by their own distance), or shortens the content. */
    private fun scrollContent(distance: Int) {
        val content = layout.contentContainer
        if (!builder.contentScrollOutside) {
            content.setPadding(content.paddingLeft, content.paddingTop, content.paddingRight, distance)
            return
        }
        for (i in 0 until content.childCount) {
            val child = content.getChildAt(i)
            val measurer = builder.scrollMeasurers.firstOrNull { it.getScrollViewId?.invoke() == child.id }
            val d = if (distance == 0) 0 else measurer?.getScrollDistance?.invoke(distance) ?: distance
            child.translationY = -d.toFloat()
        }
    }

    /**
     * Takes only a fragment, whose view must already exist when build() is called, since
     * requireView() throws otherwise; the library's Builder also has constructors for an activity
     * and a dialog fragment.
     */
    class Builder(internal val fragment: Fragment) {
        internal var contentScrollOutside = false
        internal val focusListeners = mutableListOf<OnEditFocusChangeListenerBuilder>()
        internal val clickListeners = mutableListOf<OnViewClickListenerBuilder>()
        internal val keyboardListeners = mutableListOf<OnKeyboardStateListenerBuilder>()
        internal val panelListeners = mutableListOf<OnPanelChangeListenerBuilder>()
        internal val scrollMeasurers = mutableListOf<ContentScrollMeasurerBuilder>()

        fun contentScrollOutsideEnable(enable: Boolean) = apply { contentScrollOutside = enable }
        fun addEditTextFocusChangeListener(block: OnEditFocusChangeListenerBuilder.() -> Unit) =
            apply { focusListeners.add(OnEditFocusChangeListenerBuilder().apply(block)) }
        fun addViewClickListener(block: OnViewClickListenerBuilder.() -> Unit) =
            apply { clickListeners.add(OnViewClickListenerBuilder().apply(block)) }
        fun addKeyboardStateListener(block: OnKeyboardStateListenerBuilder.() -> Unit) =
            apply { keyboardListeners.add(OnKeyboardStateListenerBuilder().apply(block)) }
        fun addPanelChangeListener(block: OnPanelChangeListenerBuilder.() -> Unit) =
            apply { panelListeners.add(OnPanelChangeListenerBuilder().apply(block)) }
        fun addContentScrollMeasurer(block: ContentScrollMeasurerBuilder.() -> Unit) =
            apply { scrollMeasurers.add(ContentScrollMeasurerBuilder().apply(block)) }

        fun build(): PanelSwitchHelper = PanelSwitchHelper(this)
    }

    companion object {
        private const val STATE_NONE = -1
        private const val STATE_KEYBOARD = 0
        private const val STATE_PANEL = 1
        // Panel height before any keyboard height is known.
        private const val DEFAULT_PANEL_HEIGHT_DP = 240

        private fun findSwitchLayout(view: View): PanelSwitchLayout? {
            if (view is PanelSwitchLayout) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) findSwitchLayout(view.getChildAt(i))?.let { return it }
            return null
        }
    }
}
