/*
 * Saves a Base64 PNG or JPEG data URL as an image file in the app's cache and reports the outcome
 * to a listener. Callers take the shared instance, call setUrl and setListener, then call
 * download. download sends data URLs to downloadData and answers any other URL with a success that
 * carries no file. Each saved file is recorded so deleteTargetFile can remove them later.
 */
package com.drarerix.numb.mythic.utils_extra.trade.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.Base64
import android.webkit.URLUtil
import com.blankj.utilcode.util.FileUtils
import com.drarerix.numb.mythic.initiate.Numb
import java.io.File
import java.io.FileOutputStream

class DownloadUtil private constructor() {
    private var mListener: OnDownloadListener? = null
    private var mUrl: String = ""
    private val base64Png = "data:image/png;base64,"
    private val base64Jpeg = "data:image/jpeg;base64,"

    /**
     * 保存下载下来的图片路径，后续提供删除接口进行删除
     */
    private val mTargetFileList = arrayListOf<File>()

    private fun downloadData() {
        // Data URLs with any other prefix fall through this check and trigger no callback.
        if (mUrl.startsWith(base64Png) || mUrl.startsWith(base64Jpeg)) {
            // Removes the prefix so only the Base64 payload is decoded.
            // A payload that is not valid Base64 is reported as a failed save.
            val base64Data = try {
                Base64.decode(if (mUrl.startsWith(base64Png)) mUrl.replace(base64Png, "") else mUrl.replace(base64Jpeg, ""), Base64.DEFAULT)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                mListener?.onDownloadFailed()
                return
            }
            // The name is the current time in milliseconds plus the extension of the matched
            // prefix, so a PNG payload becomes <millis>.png.
            val fileName = if (mUrl.startsWith(base64Png)) "${System.currentTimeMillis()}.png" else "${System.currentTimeMillis()}.jpeg"
            val targetFile = File(getDiskCacheDir(), fileName)
            val outStream: FileOutputStream
            val bitmap: Bitmap
            try {
                outStream = FileOutputStream(targetFile)
            } catch (e: Exception) {
                e.printStackTrace()
                mListener?.onDownloadFailed()
                return
            }
            try {
                // If the bytes are not a decodable image, decodeByteArray returns null and the
                // assignment to the non-null Bitmap throws, which the catch reports as a failure.
                bitmap = BitmapFactory.decodeByteArray(base64Data, 0, base64Data.size)
                bitmap.compress(if (mUrl.startsWith(base64Png)) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 100, outStream)
                outStream.flush()
                mListener?.onDownloadSuccess(targetFile)
                // Only files whose compress and flush finished are recorded for deletion.
                mTargetFileList.add(targetFile)
            } catch (e: Exception) {
                e.printStackTrace()
                mListener?.onDownloadFailed()
            } finally {
                try {
                    outStream.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Uses the internal cache only when external storage is both unmounted and removable;
     * otherwise prefers the external cache, falling back to the internal cache when that is null.
     */
    private fun getDiskCacheDir(): File {
        val context = Numb.getContext()
        val external = Environment.getExternalStorageState()
        return when {
            (external == Environment.MEDIA_MOUNTED).not() && Environment.isExternalStorageRemovable() -> {
                context.cacheDir
            }
            else -> {
                context.externalCacheDir ?: context.cacheDir
            }
        }
    }

    /**
     * 删除所有下载下来的目标文件
     */
    fun deleteTargetFile() {
        mTargetFileList.forEach {
            FileUtils.delete(it)
        }
    }

    fun download() {
        if (mUrl.isEmpty()) return
        when {
            URLUtil.isDataUrl(mUrl) -> downloadData()
            else -> mListener?.onDownloadSuccess(null)
        }
    }

    fun setListener(mListener: OnDownloadListener) = apply {
        this.mListener = mListener
    }

    fun setUrl(mUrl: String) = apply {
        this.mUrl = mUrl
    }

    companion object {
        private var mDownloadUtil: DownloadUtil? = null

        /**
         * Created lazily on first access; because the instance is shared, a listener and URL set
         * by an earlier caller stay until they are replaced.
         */
        val instance
            get() = mDownloadUtil ?: DownloadUtil().also {
                mDownloadUtil = it
            }
    }
}
