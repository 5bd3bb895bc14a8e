/*
 * Bottom popup with one number field, configured by mType and mSelectedItem, which must be set
 * before onCreate. For CusMoney it uses MoneyInputFilter capped at 10^10 and prefills the item's
 * custom amount. For GoodsNum it uses MaxValueInputFilter with MAX_GOODS_NUM and prefills the
 * item's goods number. The confirm tap copies the field into text and dismisses. The keyboard
 * closing after it was open also dismisses, but leaves text as it was.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.charge

import android.content.Context
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.EditText

import com.lxj.xpopup.core.BottomPopupView
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.token_bag.sub_page.charge.bean.ChargeItem

import kotlin.math.pow

class NumberInputPop(context: Context) : BottomPopupView(context) {

    private var mInput: EditText? = null
    private var mSureTv: View? = null
    var mSelectedItem: ChargeItem? = null
    /**
     * Written only by the confirm tap; the caller reads it after dismissal.
     */
    var text = ""
    /**
     * Any value other than the two constants leaves the field with no filter and no prefill.
     */
    var mType = CusMoney
    /**
     * Starting at 1 keeps a first height of 0, reported before the keyboard opens, from counting
     * as a close.
     */
    private var lastHeight = 1

    private fun textValue() = mInput?.text?.toString() ?: ""

    override fun getImplLayoutId(): Int {
        return R.layout.mythic_cus_money_input_pop
    }

    override fun onCreate() {
        super.onCreate()
        mInput = findViewById(R.id.mInput)
        mSureTv = findViewById(R.id.mSureTv)

        if (mType == CusMoney) {
            // 10.0.pow(10) gives 10,000,000,000.
            mInput?.filters = arrayOf(MoneyInputFilter(maxInput = 10.0.pow(10)))
            mInput?.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            // A zero custom amount, like a missing item, shows an empty field rather than zero.
            val cusMoney = if (mSelectedItem != null && mSelectedItem!!.isCusMoneyZero()) "" else mSelectedItem?.mCusMoney ?: ""
            mInput?.setText(cusMoney)
            // Puts the cursor after the prefilled text.
            mInput?.setSelection(cusMoney.length)
        } else if (mType == GoodsNum) {
            mInput?.filters = arrayOf(MaxValueInputFilter(ChargeItem.MAX_GOODS_NUM))
            mInput?.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            val goodsNum = mSelectedItem?.goodsNumText() ?: ""
            mInput?.setText(goodsNum)
            mInput?.setSelection(goodsNum.length)
        }

        mSureTv?.setOnClickListener {
            text = textValue()
            dismiss()
        }
    }

    override fun onKeyboardHeightChange(mHeight: Int) {
        super.onKeyboardHeightChange(mHeight)
        Log.d("HeightChange", "onKeyboardHeightChange: $mHeight")
        // 之前键盘高度大于1且本次高度小于等于0，即键盘消失
        if (lastHeight > 1 && mHeight <= 0) {
            dismiss()
        }
        if (mHeight > 0) {
            // Only positive heights are kept, so lastHeight holds the last open keyboard height.
            lastHeight = mHeight
        }
    }

    companion object {
        const val CusMoney = "CusMoney"
        const val GoodsNum = "GoodsNum"
    }
}
