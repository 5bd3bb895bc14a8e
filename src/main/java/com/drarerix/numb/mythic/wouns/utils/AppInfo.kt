/*
 * Reads game settings from the application's manifest meta-data. Each public getter names one key.
 * A missing key or missing meta-data gives an empty string.
 */
package com.drarerix.numb.mythic.wouns.utils

import android.content.Context
import android.content.pm.PackageManager
import com.drarerix.numb.mythic.wouns.context.NumbContext

/**
 * The game's settings, read from the application's manifest meta-data.
 */
object AppInfo {

    private fun meta(context: Context, name: String): String {
        // Each call asks the PackageManager again, with nothing cached.
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // toString turns non-string meta-data into text, so an integer 1001 comes back as "1001".
        return info.metaData?.get(name)?.toString() ?: ""
    }

    /**
     * These getters use NumbContext's context, so it must be set before they are called.
     */
    private fun meta(name: String): String = meta(NumbContext.getContext(), name)

    @JvmStatic
    fun gameId(): String = meta("mythic_game_id")

    @JvmStatic
    fun gameKey(): String = meta("mythic_game_key")

    @JvmStatic
    fun gameChanel(): String = meta("mythic_channel")

    @JvmStatic
    fun gameVersion(): String = meta("mythic_sdk_version")

    /**
     * The API base URL under the request cipher (see VarHolder for its keys).
     */
    @JvmStatic
    fun baseUrlCrypt(): String = meta("mythic_base_url")

    @JvmStatic
    fun boxPackageName(): String = meta("mythic_box_package")

    @JvmStatic
    fun lineAppId(context: Context): String = meta(context, "mythic_line_app_id")

    @JvmStatic
    fun getAppVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
