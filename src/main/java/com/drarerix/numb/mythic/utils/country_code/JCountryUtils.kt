package com.drarerix.numb.mythic.utils.country_code

import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

object JCountryUtils {

    /**
     * Dial code of the locale's region without "+", e.g. "886" for zh_TW; "" when the region has none.
     */
    @JvmStatic
    fun getCountryCodeByLanguage(locale: Locale): String? {
        val code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(locale.country)
        return if (code == 0) "" else code.toString()
    }
}
