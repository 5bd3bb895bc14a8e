/*
 * Wrapper, hidden at first, that holds one panel's layout and its stack links.
 */
package com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class ViewPanelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    /**
     * removeAllFromParent delegates to this proxy; a panel added with no previous view sets it to
     * itself.
     */
    var mCurrentProxy: ViewPanelProxy? = null

    var mPreView: ViewPanelView? = null

    var mProxy: ViewPanelProxy? = null

    init {
        visibility = GONE
    }

}
