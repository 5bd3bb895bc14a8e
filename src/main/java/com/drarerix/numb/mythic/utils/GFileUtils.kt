/*
 * Opens a file in an installed app that handles its MIME type, passing a FileProviderHelper uri
 * with read access granted.
 */
package com.drarerix.numb.mythic.utils

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent

import com.drarerix.numb.mythic.album.provider.FileProviderHelper
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.wouns.utils.FileUtil

import java.io.File

object GFileUtils {

    /**
     * 打开文件
     */
    fun openFile(mFile: File) {
        val uriToFile = FileProviderHelper.getFormFileUri(mFile)
        val context: Application = Numb.context
        val intent = Intent(Intent.ACTION_VIEW)
        // Needed because the start comes from the application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.setDataAndType(uriToFile, FileUtil.getMIMEType(mFile))
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // With no matching app, the failure is only logged and the user sees nothing.
            e.printStackTrace()
        }
    }

}
