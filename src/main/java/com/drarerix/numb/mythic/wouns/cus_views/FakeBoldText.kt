/*
 * Draws its text in synthetic bold by setting Paint.isFakeBoldText in init, which runs for each of
 * the three constructors.
 */
package com.drarerix.numb.mythic.wouns.cus_views

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class FakeBoldText: AppCompatTextView {

    init {
        paint.isFakeBoldText = true
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
