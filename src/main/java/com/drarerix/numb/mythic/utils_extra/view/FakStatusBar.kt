/*
 * Makes an empty view whose height is the device status bar height from BarUtils, while the width
 * is measured as usual.
 */
package com.drarerix.numb.mythic.utils_extra.view

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.blankj.utilcode.util.BarUtils

class FakStatusBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : View(context, attrs, defStyle) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        //自适应高度
        if (!isInEditMode) {
            setMeasuredDimension(measuredWidth, BarUtils.getStatusBarHeight())
        } else {
            setMeasuredDimension(measuredWidth, 0)
        }
    }

}
