/*
 * Copies content behind a Uri into a timestamped file under filesDir/media_ and reports the
 * outcome through CopyManager. onHandleWork chooses an extension and a destination, then hands the
 * copy to ThreadUtils' single background thread. The result is posted to the main handler, where
 * sendResult wraps type, path and source Uri in a PickUpMediaEntity. Exceptions during setup
 * report false at once on the calling thread. clear empties the root directory and recreates it.
 */
package com.drarerix.numb.mythic.utils.pick_up_media

import android.net.Uri
import android.util.Log
import android.webkit.MimeTypeMap
import com.blankj.utilcode.util.ThreadUtils
import java.io.File
import java.io.FileOutputStream

/**
 * 文件复制的工具
 * 被复制的文件放到媒体区的隐私的私有目录下
 */
class FileCopyHelper private constructor() {

    companion object {

        private const val TAG = "FileCopyHelper"

        private var instance: FileCopyHelper? = null
        fun getInstance(): FileCopyHelper {
            return instance ?: FileCopyHelper().also { instance = it }
        }
    }

    /**
     * 将 Uri 内容复制为应用私有文件
     */
    private fun copyUriToFile(uri: Uri, file: File, call: (success: Boolean) -> Unit) {
        ThreadUtils.executeBySingle(object : ThreadUtils.Task<Boolean?>() {
            override fun doInBackground(): Boolean {
                var success = false
                try {
                    val inputStream =
                        com.drarerix.numb.mythic.initiate.Numb.getContext().contentResolver.openInputStream(uri)
                    inputStream?.use { input ->
                        FileOutputStream(file).use { output ->
                            input.copyTo(output)
                        }
                    }
                    success = true
                } catch (e: Exception) {
                    // The exception is caught here, so the task ends normally with false, and
                    // onSuccess reports the failure rather than onFail.
                    e.printStackTrace()
                }
                return success
            }

            override fun onCancel() {

            }

            override fun onFail(t: Throwable?) {
                Log.d(TAG, "onFail: message ${t?.message}")
                call(false)
            }

            override fun onSuccess(result: Boolean?) {
                // A null result counts as a failure.
                call(result ?: false)
            }
        })
    }

    /**
     * 判断扩展名
     */
    private fun getExtensionFromUri(uri: Uri): String {
        val contentResolver = com.drarerix.numb.mythic.initiate.Numb.getContext().contentResolver
        val mimeType = contentResolver.getType(uri)
        // For example, "image/jpeg" maps to "jpg"; with no MIME type, the extension is read from
        // the Uri string instead.
        val extension = if (mimeType != null) {
            MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType)
        } else {
            val fileName = uri.toString()
            MimeTypeMap.getFileExtensionFromUrl(fileName)
        }
        return if (!extension.isNullOrEmpty()) extension else "bin" // fallback
    }

    /**
     * 根目录
     */
    private fun rootFile(): File {
        // The directory is created on demand, so callers always get a path whose parent exists.
        return File(com.drarerix.numb.mythic.initiate.Numb.getContext().filesDir, "media_").apply {
            if (!exists()) {
                this.mkdirs()
            }
        }
    }

    /**
     * 无论如何都需要携带type下去
     */
    private fun sendResult(success: Boolean, type: String, path: String?, uri: String) {
        // A null path becomes "", so the entity never carries a null path.
        val entity = PickUpMediaEntity(type, path ?: "", uri)
        CopyManager.getInstance().notifyResult(success, entity)
    }

    /**
     * 主动删除所有文件夹数据
     */
    fun clear() {
        val rootFile = rootFile()
        rootFile.deleteRecursively()
        // The directory is recreated so that later copies have a place to write.
        rootFile.mkdirs()
    }

    /**
     * 开始处理事务
     */
    fun onHandleWork(sourceUri: Uri?, type: String) {
        if (sourceUri == null) {
            // A null Uri returns with no notification, so the callback never fires.
            return
        }

        Log.d(TAG, "onHandleWork: ")

        val extension: String
        try {
            extension = getExtensionFromUri(sourceUri)
            val destFile =
                File(rootFile(), "media_${System.currentTimeMillis()}.$extension")

            copyUriToFile(sourceUri, destFile) { success ->
                ThreadUtils.getMainHandler().post {
                    // The callback always runs on the main thread, and the destination path is
                    // sent even when success is false.
                    sendResult(success, type, destFile.absolutePath, sourceUri.toString())
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            sendResult(false, type, "", sourceUri.toString())
        }


    }
}
