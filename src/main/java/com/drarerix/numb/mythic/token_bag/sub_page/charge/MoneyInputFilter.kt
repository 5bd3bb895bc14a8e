/*
 * Filters typing into a decimal amount field, deciding each edit from the inserted text and the
 * current content. It drops anything but digits and points, refuses a second point, turns a
 * leading point or zero into "0.", limits decimals to digits places and refuses values above
 * maxInput. Returning "" drops the insert, and returning the replaced range of dest keeps the
 * field as it was.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.charge

import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils

import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * 金钱数量输入过滤器
 * maxInput：金额的最大值
 * digits：输入框小数的位数
 */
class MoneyInputFilter(
    private val digits: Int = 2,
    private val maxInput: Double = MAX_VALUE.toDouble()
) : InputFilter {

    /**
     * Matches only digits and points, in any count.
     */
    private val mPattern: Pattern = Pattern.compile("([0-9]|\\.)*")

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        val sourceText = source.toString()          // 即将输入的
        val destText = dest.toString()              // 原内容
        //验证删除等按键
        if (TextUtils.isEmpty(sourceText)) {
            // Deletions arrive with an empty source, and the empty replacement lets them through.
            return ""
        }
        //验证非数字或者小数点的情况
        val matcher: Matcher = mPattern.matcher(sourceText)
        if (destText.contains(POINTER)) { //已经输入小数点的情况下，只能输入数字
            if (!matcher.matches()) {
                return ""
            } else {
                if (POINTER.contentEquals(source)) {     //只能输入一个小数点
                    return ""
                }
                //验证小数位精度是否正确
                if (dend - destText.indexOf(POINTER) > digits) {
                    return dest?.subSequence(dstart, dend) ?: ""
                }
            }
        } else {        //没有输入小数点的情况下，只能输入小数点和数字，但首位不能输入小数点和0
            if (!matcher.matches()) {
                return ""
            } else {
                // 第一个不能为小数点
                if (POINTER.contentEquals(source) || ZERO.contentEquals(source)) {
                    // Only on an empty field does "." or "0" become "0."; otherwise the check
                    // falls through.
                    if (TextUtils.isEmpty(destText)) return ZERO + POINTER
                }
            }
        }
        //验证输入金额的大小
        // Pasted text can hold several points, which makes no number, and is then rejected.
        val cutValue: Double = (destText + sourceText).toDoubleOrNull() ?: return ""
        // The check treats the insert as added at the end of the current text.
        if (cutValue > maxInput) {
            if (destText.indexOf(POINTER) >= 0) return ""
            return dest?.subSequence(dstart, dend) ?: ""
        }
        //金额不大于0时，限制小数点后的长度
        val cutLength = dend - destText.indexOf(POINTER)
        // Stops an all-zero decimal at digits places, e.g. "0.0" plus "0" gives 3-1=2, so it is
        // refused, while "0.01" passes since its value is above 0.
        if (cutValue <= 0 && cutLength >= digits) return ""
        return (dest?.subSequence(dstart, dend) ?: "").toString() + sourceText
    }

    companion object {
        private const val ZERO = "0"
        private const val POINTER = "."
        private const val POINTER_LENGTH = 2
        /**
         * The default cap is Int.MAX_VALUE, used as a double.
         */
        private const val MAX_VALUE = Int.MAX_VALUE
    }
}
