package com.drarerix.numb.mythic.wouns.utils

import android.content.Context
import java.util.UUID

object DeviceUtil {

    /**
     * A random id made on first use and kept, so it stays the same for this install.
     */
    @JvmStatic
    fun getUUID(context: Context): String {
        val preference = KKPreference.getInstance()
        var uuid = preference.getCustomAppProfile("device_uuid")
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString()
            preference.addCustomAppProfile("device_uuid", uuid)
        }
        return uuid
    }
}
