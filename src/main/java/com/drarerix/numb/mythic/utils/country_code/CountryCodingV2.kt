/*
 * Holds one country entry (dial code, locale, English name, optional local tag, key word and first
 * letter) and derives display values from it: a name that falls back to en, a flag emoji, "+code"
 * and an index letter. Search matching works character by character, and equality depends only on
 * en.
 */
package com.drarerix.numb.mythic.utils.country_code

import com.drarerix.numb.mythic.utils.PinyinConverter

data class CountryCodingV2(
    val code: String, val locale: String, val en: String,
    var countryTag: String? = "",
    var keyWord: String = "",
    var firstLetter: String = "",
    var mLast: CountryCodingV2? = null,

) {

    fun getCountryName(): String {
        // countryTag is used only when it is non-empty; both null and "" fall back to en.
        return if (countryTag.isNullOrEmpty()) en else (countryTag ?: "")
    }

    override fun equals(other: Any?): Boolean {
        if (other !is CountryCodingV2) return false
        // Code, locale and tags are ignored, so two entries with the same en but different dial
        // codes are equal.
        return other.en == en
    }

    override fun hashCode(): Int {
        // Only en, as in equals, so equal entries share a hash code.
        return en.hashCode()
    }

    companion object {
        private const val TAG = "CountryCodingV2"
    }

    public fun getRelatedKeyWord(): Collection<String> {
        val list = mutableListOf<String>()
        // Each matching pair of characters adds one entry, so repeats multiply: name "Chad" with
        // keyWord "aa" gives ["a", "a"].
        for (nameChar in getCountryName()) {
            for (keyChar in keyWord) {
                if (nameChar == keyChar) {
                    list.add(nameChar.toString())
                }
            }
        }
        return list
    }

    private fun localeToEmoji(countryCode: String): String {
        if (countryCode.length != 2) return ""
        // Only "uk", in any case, is rewritten to "GB"; every other code is just uppercased.
        val upperCode = countryCode.lowercase().let { if (it == "uk") "gb" else countryCode }.uppercase()
        // Each letter A-Z maps to its regional indicator symbol
        val builder = StringBuilder()
        for (letter in upperCode) {
            // For example, 'C' (0x43) gives 0x43 - 0x41 + 0x1F1E6 = 0x1F1E8.
            builder.appendCodePoint(letter.code - 0x41 + 0x1F1E6)
        }
        return builder.toString()
    }

    val flagUnicode: String
        get() = localeToEmoji(locale)

    val onCode: String
        get() = "+${code}"

    val onFirstLetter: String
        get() {
            // A first letter that is not English-only, such as a Chinese character, is grouped
            // under "#".
            return if (PinyinConverter.checkIfEnglishOnly(firstLetter)) firstLetter.uppercase() else "#"
        }

    private fun computer(mSearchText: String): MutableList<String> {
        val list = mutableListOf<String>()
        for (nameChar in getCountryName()) {
            for (searchChar in mSearchText) {
                if (searchChar == nameChar) {
                    list.add(searchChar.toString())
                }
            }
        }
        return list
    }

    public fun compared(mSearchText: String): Boolean {
        if (mSearchText.isEmpty()) {
            return true
        }
        if (this.code == mSearchText) {
            return true
        }
        // A single shared character is enough, and case matters: "xa" matches "Chad" through 'a',
        // but "A" does not.
        return computer(mSearchText).isNotEmpty()
    }


}
