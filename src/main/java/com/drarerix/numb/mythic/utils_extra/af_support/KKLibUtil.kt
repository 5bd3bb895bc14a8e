package com.drarerix.numb.mythic.utils_extra.af_support

import android.util.Log

/**
 * Start-up of the attribution library. None is linked here, so this only logs.
 */
object KKLibUtil {
    @JvmStatic
    fun onInit() {
        Log.d("KKLibUtil", "onInit: no attribution library")
    }
}
