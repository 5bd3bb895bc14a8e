// Stand-in for PanelSwitchHelper's LinearContentContainer: the content above the panels; app:edit_view
// names its input field.
package com.effective.android.panel.view.content

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import com.effective.android.panel.view.referenceAttr

class LinearContentContainer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val editViewId = attrs.referenceAttr("edit_view")

    val editText: EditText?
        get() = if (editViewId != 0) findViewById(editViewId) else null
}
