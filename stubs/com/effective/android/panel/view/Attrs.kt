// Stand-in helper for PanelSwitchHelper's widgets: reads a reference attribute (app:<name>) by name.
package com.effective.android.panel.view

import android.util.AttributeSet

internal fun AttributeSet?.referenceAttr(name: String): Int {
    if (this == null) return 0
    for (i in 0 until attributeCount) {
        if (getAttributeName(i) == name) return getAttributeResourceValue(i, 0)
    }
    return 0
}
