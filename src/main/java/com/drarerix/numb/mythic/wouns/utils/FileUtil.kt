package com.drarerix.numb.mythic.wouns.utils

import android.webkit.MimeTypeMap
import java.io.File

object FileUtil {

    /**
     * The MIME type of the file's extension, or all types when it is unknown.
     */
    @JvmStatic
    fun getMIMEType(file: File): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
}
