/*
 * Base FrameLayout for floating views, with two empty hooks that subclasses override to react to a
 * tap and to a side or touch change.
 */
package com.drarerix.numb.mythic.opening.floats

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * 需要定义的浮窗信息
 */
open class KKFloatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    open fun clickFloat() {
    }

    open fun onInvalidate(isOnLeft: Boolean, isActionDown: Boolean) {
    }
}
