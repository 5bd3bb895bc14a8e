/*
 * One shared instance, created with the class, answers two checks: the install channel read
 * through AppInfo, and whether the Build strings look like an emulator.
 */
package com.drarerix.numb.mythic.utils

import android.os.Build
import com.drarerix.numb.mythic.wouns.utils.AppInfo

/**
 * Device and channel facts the SDK checks.
 */
class HttpImpl private constructor() {

    /**
     * True on the Google Play channel (setting mythic_channel = "google").
     */
    val isGoogleChanel: Boolean
        get() = AppInfo.gameChanel() == "google"

    fun isEmulator(): Boolean {
        // One matching marker is enough for true, such as a FINGERPRINT starting with "generic" or
        // a HARDWARE containing "ranchu".
        return Build.FINGERPRINT.startsWith("generic") ||
            Build.FINGERPRINT.contains("emulator") ||
            Build.MODEL.contains("Emulator") ||
            Build.MODEL.contains("Android SDK built for") ||
            Build.HARDWARE.contains("goldfish") ||
            Build.HARDWARE.contains("ranchu") ||
            Build.PRODUCT.contains("sdk")
    }

    companion object {
        private val INSTANCE = HttpImpl()

        @JvmStatic
        fun getInstance(): HttpImpl = INSTANCE
    }
}
