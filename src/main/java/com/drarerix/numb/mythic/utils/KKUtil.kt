package com.drarerix.numb.mythic.utils

import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.utils.country_code.CountryCodingV2
import com.drarerix.numb.mythic.utils.country_code.JCountryUtils
import java.util.Locale

object KKUtil {

    /**
     * The country-code entry of the device's region, the one the mobile panels start with.
     */
    @JvmStatic
    fun createCurrentCountryCode(): CountryCodingV2 {
        val locale = Locale.getDefault()
        return CountryCodingV2(
            JCountryUtils.getCountryCodeByLanguage(locale) ?: "",
            locale.country,
            locale.getDisplayCountry(Locale.US),
            locale.getDisplayCountry(Numb.locale())
        )
    }
}
