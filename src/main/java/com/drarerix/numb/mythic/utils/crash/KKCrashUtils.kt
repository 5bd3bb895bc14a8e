/*
 * One shared instance. Its init installs a process-wide uncaught exception handler once, and
 * repeat calls return at once.
 */
package com.drarerix.numb.mythic.utils.crash

import android.app.Application
import android.util.Log
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Writes an uncaught exception's stack trace to files/crash/ and then hands it to the handler that
 * was installed before.
 */
class KKCrashUtils private constructor() {

    private var isInit = false

    fun init(application: Application) {
        if (isInit) return
        isInit = true
        // Read before the new handler is installed, because reading it afterwards would make the
        // handler pass crashes to itself.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                val writer = StringWriter()
                throwable.printStackTrace(PrintWriter(writer))
                Log.e(TAG, writer.toString())
                val dir = File(application.filesDir, "crash").apply { mkdirs() }
                // Names carry the local time to the second, so two crashes within one second write
                // the same file.
                val name = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
                File(dir, "crash_$name.txt").writeText(writer.toString())
            } catch (e: Exception) {
                // A failure while saving is only printed, so the crash is still passed on below.
                e.printStackTrace()
            }
            defaultHandler?.uncaughtException(thread, throwable)
        }
    }

    companion object {
        private const val TAG = "KKCrashUtils"
        private val INSTANCE = KKCrashUtils()

        @JvmStatic
        fun getInstance(): KKCrashUtils = INSTANCE
    }
}
