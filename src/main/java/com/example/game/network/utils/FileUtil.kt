package com.example.game.network.utils

import com.example.game.network.fuel_helper.fuel_context.FuelGlobals
import java.io.File

object FileUtil {
    /**
     * The extension after the last dot, without the dot ("" when there is none).
     */
    @JvmStatic
    fun getExtension(path: String): String = File(path).name.substringAfterLast('.', "")

    /**
     * Creates dirName under the app's files folder and the file in it.
     */
    @JvmStatic
    fun createFile(dirName: String, fileName: String): File {
        val context = FuelGlobals.getInstance().context
        val dir = File(context.getExternalFilesDir(null) ?: context.filesDir, dirName)
        dir.mkdirs()
        val file = File(dir, fileName)
        if (!file.exists()) file.createNewFile()
        return file
    }
}
