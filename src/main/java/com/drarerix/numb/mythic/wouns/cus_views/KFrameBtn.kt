/*
 * A FrameLayout that reads a button type (outline 0 or fill 1) and a corner radius in pixels from
 * the GFrameBtn attributes; outline is the default type.
 */
package com.drarerix.numb.mythic.wouns.cus_views

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.widget.FrameLayout

import com.drarerix.numb.mythic.R

class KFrameBtn : FrameLayout{

    private var btnType : Int = btn_Type_out_line
    private var mRadius : Float = 0f

    companion object{
        const val btn_Type_out_line = 0
        const val btn_Type_on_fill = 1
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        val array: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.GFrameBtn)
        btnType = array.getInt(R.styleable.GFrameBtn_btn_type, btnType)
        mRadius = array.getDimensionPixelSize(R.styleable.GFrameBtn_btn_radius, 0) * 1.0f
        array.recycle()
    }

    /**
     * Selection overrides the XML type: selected sets fill and anything else sets outline. The
     * field changes before super.setSelected refreshes the drawable state.
     */
    override fun setSelected(selected: Boolean) {
        btnType = if (selected){ // 选中
            btn_Type_on_fill
        }else{
            btn_Type_out_line
        }
        super.setSelected(selected)
    }


}
