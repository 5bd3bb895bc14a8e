/*
 * A frame layout forced square, whose side is the smaller of its measured width and height.
 */
package com.drarerix.numb.mythic.wouns.cus_views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class SquareFrameLayout @JvmOverloads constructor(
	context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		// The width spec is passed for both sides, so children are measured against the width and
		// the height spec is ignored.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec)
		val measuredWidth = measuredWidth
		val measuredHeight = measuredHeight
		
		// 设置测量尺寸
		val size = if (measuredWidth < measuredHeight) measuredWidth else measuredHeight
		setMeasuredDimension(size, size)
	}
}
