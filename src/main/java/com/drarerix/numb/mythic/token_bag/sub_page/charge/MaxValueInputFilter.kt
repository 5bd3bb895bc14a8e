package com.drarerix.numb.mythic.token_bag.sub_page.charge

import android.text.InputFilter
import android.text.Spanned

/**
 * Rejects input that is not a whole number or would make the value exceed max.
 */
class MaxValueInputFilter(private val max: Int) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        if (result.isEmpty()) return null
        val value = result.toLongOrNull() ?: return ""
        return if (value > max) "" else null
    }
}
