/*
 * Builder steps that set a download's target directory, file name and extension, then run it with
 * either a callback or a suspend call that reports to a DownLoadHandler.
 */
package com.example.game.network.fuel_helper.request

import com.example.game.network.callback.DownLoadHandler
import java.io.File

interface FuelFileDownload<R> {
    fun downloadDir(mDownloadDir: String): R
    fun downloadFileName(mDownloadFileName: String): R
    fun fileExt(mFileExt: String): R
    fun executor(mHandler: DownLoadHandler<in File>)
    suspend fun executorAwait(mHandler: DownLoadHandler<in File>)
}
