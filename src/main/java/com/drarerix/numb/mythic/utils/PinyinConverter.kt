/*
 * Turns text into lowercase toneless pinyin and tests for Latin-only strings, both callable
 * statically from Java.
 */
package com.drarerix.numb.mythic.utils

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType

object PinyinConverter {

    private val format = HanyuPinyinOutputFormat().apply {
        caseType = HanyuPinyinCaseType.LOWERCASE
        toneType = HanyuPinyinToneType.WITHOUT_TONE
    }

    /**
     * Chinese characters become their pinyin (first reading); other characters are kept.
     */
    @JvmStatic
    fun onConverter(text: String): String {
        val builder = StringBuilder()
        for (c in text) {
            val pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format)
            // Syllables are joined with no separator, so two Chinese characters give two readings
            // run together.
            if (pinyin.isNullOrEmpty()) builder.append(c) else builder.append(pinyin[0])
        }
        return builder.toString()
    }

    @JvmStatic
    fun checkIfEnglishOnly(text: String): Boolean = text.matches(Regex("[A-Za-z]+"))
}
