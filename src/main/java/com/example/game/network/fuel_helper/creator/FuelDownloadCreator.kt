/*
 * Downloads a file from a URL into local storage, reports the outcome to a DownLoadHandler, and
 * opens a downloaded APK for installation. The builder methods set params, target folder, file
 * name and extension, and each returns the same instance for chaining. executor or executorAwait
 * then stores the handler and starts the request. executor enqueues a Retrofit call and hands the
 * body to the disk-IO executor, while executorAwait fetches the body in a coroutine and writes it
 * on Dispatchers.IO. Both write paths stream the body to disk in 1024-byte chunks and post
 * progress, success and failure to the main thread through mHandler.
 */
package com.example.game.network.fuel_helper.creator

import android.content.Intent

import androidx.arch.core.executor.ArchTaskExecutor
import androidx.core.content.FileProvider

import com.example.game.network.callback.DownLoadHandler
import com.example.game.network.callback.FuelError
import com.example.game.network.callback.ResultCall
import com.example.game.network.fuel_helper.core.FuelCore
import com.example.game.network.fuel_helper.fuel_context.FuelGlobals
import com.example.game.network.fuel_helper.request.FuelFileDownload
import com.example.game.network.utils.FileUtil

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.WeakHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FuelDownloadCreator(url: String) : FuelCreator<FuelDownloadCreator>(url), FuelFileDownload<FuelDownloadCreator> {
    /**
     * Holds the call started by executor; it is assigned only after enqueue has returned.
     */
    private var subCall: Call<ResponseBody>? = null

    private var mDownloadDir = ""
    private var mDownloadFileName = ""
    private var mFileExt = ""
    /**
     * Set by executor or executorAwait before any request starts; the on* helpers use safe calls,
     * so nothing is delivered while it is null.
     */
    private var mHandler: DownLoadHandler<in File>? = null

    /**
     * Acts only when FileUtil reports the extension "apk"; NEW_TASK lets startActivity run from a
     * context that may not be an activity.
     */
    private fun autoInstallApk(file: File) {
        val extension = FileUtil.getExtension(file.path)
        if (extension == "apk") {
            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.action = Intent.ACTION_VIEW
            // Android 7+ forbids file:// URIs in intents; the app's FileProvider shares the file.
            val context = FuelGlobals.getInstance().context
            // The read grant lets the receiving installer open the content URI built below.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(
                FileProvider.getUriForFile(context, context.packageName + ".com.blankj.utilcode.util.Utils.FileProvider4UtilCode", file),
                "application/vnd.android.package-archive"
            )
            context.startActivity(intent)
        }
    }

    /**
     * 处理网络请求的数据流、
     *
     * @param mBody ResponseBody?
     */
    private fun handleDownload(mBody: ResponseBody?) {
        // A successful response without a body is reported as failure code -1 instead of creating
        // an empty file.
        if (mBody == null) {
            onDownloadFailure(FuelError(-1, "文件丢失"))
            return
        }
        writeResponseBodyToDisk(mBody)
    }

    /**
     * Each on* helper posts to the main thread because the write loops run on disk-IO or
     * Dispatchers.IO threads.
     */
    private fun onDownloadFailure(mFuelError: FuelError) {
        ArchTaskExecutor.getInstance()
            .executeOnMainThread { mHandler?.failure(mFuelError) }
    }

    private fun onDownloadProgress(progress: Float) {
        ArchTaskExecutor.getInstance().executeOnMainThread { mHandler?.progress(progress) }
    }

    private fun onDownloadSuccess(mFile: File) {
        ArchTaskExecutor.getInstance().executeOnMainThread {
            mHandler?.success(mFile)
            // The handler receives the file before any installer is launched, and both run on the
            // main thread.
            autoInstallApk(mFile)
        }
    }

    private fun writeResponseBodyToDisk(mBody: ResponseBody) {
        // The caller returns at once; errors during writing reach the handler only through
        // onDownloadFailure.
        ArchTaskExecutor.getInstance().executeOnDiskIO {
            try {
                //缓存文件名
                val fileName: String =
                    if (mDownloadFileName.isNullOrEmpty())
                        // With no name set, the name is the current millis plus "." plus mFileExt,
                        // so if fileExt was never called the name ends in a bare dot.
                        System.currentTimeMillis().toString() + "." + mFileExt
                    else
                        mDownloadFileName
                //缓存文件夹
                val fileDir: String = if (mDownloadDir.isNullOrEmpty()) "down_loads" else mDownloadDir
                val mFile = FileUtil.createFile(fileDir, fileName)
                val fileReader = ByteArray(1024)

                var fileSizeDownloaded: Long = 0
                // OkHttp returns -1 when the length is unknown; newPercent is then negative and
                // never exceeds 0, so no progress is posted, but the file is still written.
                val fileSize = mBody.contentLength()
                var lastPercent = 0f

                BufferedInputStream(mBody.byteStream()).use { bis ->
                    FileOutputStream(mFile).use { opt ->
                        BufferedOutputStream(opt).use { bos ->
                            while (true) {
                                val read = bis.read(fileReader)

                                if (read == -1) break

                                bos.write(fileReader, 0, read)

                                fileSizeDownloaded += read.toLong()

                                // Example: with fileSize 4096, after two 1024-byte reads
                                // 2048*100/4096 = 50f. Because the ratio is a Float, any added
                                // bytes raise it, so progress is posted about once per chunk
                                // rather than once per whole percent. A zero length gives Infinity
                                // on the first chunk and no further posts.
                                val newPercent = (fileSizeDownloaded * 100F) / fileSize
                                if (newPercent > lastPercent) {
                                    lastPercent = newPercent
                                    onDownloadProgress(lastPercent)
                                }
                            }
                            bos.flush()
                        }
                    }
                }
                // Reached only after all streams are closed, so the file is complete on disk when
                // the handler gets it.
                onDownloadSuccess(mFile)
            } catch (e: IOException) {
                // Only IOException is caught; other exceptions thrown on the IO thread are not
                // passed to the handler.
                e.printStackTrace()
                onDownloadFailure(FuelError(msg = e.message ?: ""))
            }
        }
    }

    /**
     * Same streaming as writeResponseBodyToDisk, but the await suspends the caller until the file
     * is written, which lets executorAwait close the body only afterwards.
     */
    private suspend fun writeResponseBodyToDiskAwait(mBody: ResponseBody) = coroutineScope {
        async(Dispatchers.IO) {
            try {
                //缓存文件名
                val fileName: String =
                    if (mDownloadFileName.isNullOrEmpty())
                        System.currentTimeMillis().toString() + "." + mFileExt
                    else
                        mDownloadFileName
                //缓存文件夹
                val fileDir: String = if (mDownloadDir.isNullOrEmpty()) "down_loads" else mDownloadDir
                val mFile = FileUtil.createFile(fileDir, fileName)
                val fileReader = ByteArray(1024)

                var fileSizeDownloaded: Long = 0
                val fileSize = mBody.contentLength()
                var lastPercent = 0f

                BufferedInputStream(mBody.byteStream()).use { bis ->
                    FileOutputStream(mFile).use { opt ->
                        BufferedOutputStream(opt).use { bos ->
                            while (true) {
                                val read = bis.read(fileReader)

                                if (read == -1) break

                                bos.write(fileReader, 0, read)

                                fileSizeDownloaded += read.toLong()

                                val newPercent = (fileSizeDownloaded * 100F) / fileSize
                                if (newPercent > lastPercent) {
                                    lastPercent = newPercent
                                    onDownloadProgress(lastPercent)
                                }
                            }
                            bos.flush()
                        }
                    }
                }
                onDownloadSuccess(mFile)
            } catch (e: IOException) {
                e.printStackTrace()
                onDownloadFailure(FuelError(msg = e.message ?: ""))
            }
        }
    }.await()

    /**
     * Stores the value unchanged, whereas addParams converts each value with toString.
     */
    override fun addParam(key: String, value: Any): FuelDownloadCreator {
        param[key] = value
        return this
    }

    override fun addParam(pair: Pair<String, Any>): FuelDownloadCreator {
        param[pair.first] = pair.second
        return this
    }

    /**
     * A null map leaves the params unchanged.
     */
    override fun addParams(map: Map<String, Any>?): FuelDownloadCreator {
        map?.let {
            for ((key, value) in map) {
                value?.let {
                    addParam(key, it.toString())
                }
            }
        }
        return this
    }


    override fun downloadDir(mDownloadDir: String): FuelDownloadCreator {
        this.mDownloadDir = mDownloadDir
        return this
    }


    override fun downloadFileName(mDownloadFileName: String): FuelDownloadCreator {
        this.mDownloadFileName = mDownloadFileName
        return this
    }


    override fun executor(mHandler: DownLoadHandler<in File>) {
        this.mHandler = mHandler

        // If download returns null, nothing is enqueued, the handler is never called and subCall
        // becomes null.
        val mCall = FuelCore.fuelClientV2().download(urlPath(), WeakHashMap(params()))
        mCall?.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                // hideLoading runs in both callbacks, so the loading state ends whatever the
                // outcome.
                hideLoading()
                if (response.isSuccessful) {
                    // The body goes to handleDownload, which moves the write onto disk IO; the
                    // HTTP error branch below calls the handler directly on the callback's thread
                    // instead of through onDownloadFailure.
                    handleDownload(ResultCall.Success(response.body()).value)
                } else {
                    mHandler.failure(
                        ResultCall.error(
                            FuelError(
                                response.code(),
                                response.message()
                            )
                        ).error
                    )
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                hideLoading()
                // A cancelled call goes to cancel rather than failure.
                if (call.isCanceled) {
                    ResultCall.cancel()
                    mHandler.cancel()
                } else
                    mHandler.failure(
                        ResultCall.error(
                            FuelError(-1, t.message ?: "")
                        ).error
                    )
            }
        })
        subCall = mCall
    }

    @Throws(IOException::class)
    override suspend fun executorAwait(mHandler: DownLoadHandler<in File>) {
        this.mHandler = mHandler
        // Exceptions from the download call itself propagate out of executorAwait, while
        // IOExceptions during writing are turned into handler failures.
        val body: ResponseBody? = FuelCore.fuelClientFlowV2().download(urlPath(), WeakHashMap(params()))
        // use closes the body only after writeResponseBodyToDiskAwait has returned, which is after
        // the write has finished.
        body.use {
            if (it != null) {
                writeResponseBodyToDiskAwait(it)
            } else {
                // A null body is reported with the same message handleDownload uses, through the
                // main-thread failure path.
                onDownloadFailure(FuelError(msg = "文件丢失"))
            }
        }
    }

    override fun fileExt(mFileExt: String): FuelDownloadCreator {
        this.mFileExt = mFileExt
        return this
    }
}
