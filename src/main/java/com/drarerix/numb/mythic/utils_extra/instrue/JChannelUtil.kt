/*
 * Reads a channel name from the installed APK's entry names.
 */
package com.drarerix.numb.mythic.utils_extra.instrue

import android.content.Context
import java.util.zip.ZipFile

/**渠道号：打包时写入 apk 的 META-INF/channel_xxx */
object JChannelUtil {

    private const val PREFIX = "META-INF/channel_"

    @JvmStatic
    fun getChannel(context: Context): String? {
        return try {
            // The first entry with the prefix wins, so META-INF/channel_abc gives "abc". A bare
            // prefix, no match or an unreadable file gives null.
            ZipFile(context.applicationInfo.sourceDir).use { zip ->
                zip.entries().asSequence()
                    .map { it.name }
                    .firstOrNull { it.startsWith(PREFIX) }
                    ?.removePrefix(PREFIX)
                    ?.takeIf { it.isNotEmpty() }
            }
        } catch (e: Exception) {
            null
        }
    }
}
