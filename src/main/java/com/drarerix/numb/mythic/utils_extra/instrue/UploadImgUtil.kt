/*
 * Compresses local images into a cache folder with Luban, uploads each file to the "/imagesUpload"
 * endpoint one at a time, and passes the server file names to a callback. onUploadImg chains
 * withCompress into uploadingImg, while onUpLoadVideo uploads the given paths directly.
 * Callback-based APIs are wrapped with suspendCoroutine so that each file yields one FileData
 * result. All work runs in the caller's scope on the Main dispatcher with a shared exception
 * handler. If the scope is null, nothing runs and the callback is never called.
 */
package com.drarerix.numb.mythic.utils_extra.instrue

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.blankj.utilcode.util.FileUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.upload
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.wouns.utils.ToastView
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONObject
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.util.Locale
import kotlin.LazyThreadSafetyMode
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Singleton: the private constructor leaves the lazily created companion instance as the only
 * object.
 */
class UploadImgUtil private constructor() {

    companion object {
        private const val TAG = "UploadImgUtil"
        @JvmStatic
        fun getInstance() = instance

        /**
         * Java callers reach the same object through getInstance() or the getter renamed to
         * instanceValue().
         */
        @get:JvmName("instanceValue")
        val instance: UploadImgUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            UploadImgUtil()
        }
    }

    /**
     * mFilePath holds a local path after compression or a server file name after upload; when
     * isSuccess is false, msg carries the text to show.
     */
    private data class FileData(
        val mFilePath: String = "",
        val isSuccess: Boolean = true,
        val msg: String = "",
    )

    /**
     * Logs and toasts any exception that escapes a launched coroutine, including failures rethrown
     * by an awaited async child.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        Log.d(TAG, exception.toString())
        ToastView.toastInfo(Numb.getContext(), exception.message)
    }

    private fun getPath(): String {
        // The folder is created if missing so that Luban has a target directory to write into.
        val path: String = Numb.getContext().cacheDir.absolutePath + "/LuBanImage/"
        FileUtils.createOrExistsDir(File(path))
        return path
    }

    /**
     * Uploads one file and resumes with the server file name, or with an error message on failure.
     */
    private suspend fun inUpLoadImg(mFile: String): FileData {
        // Exactly one of the successRaw, failure or cancel branches resumes the continuation,
        // because resuming it twice would throw. The parser calls its callback as its last step,
        // so a parse exception means no resume has happened yet.
        return suspendCoroutine { continuation ->
            upload("/imagesUpload")
                .file(mFile)
                .asyncJsonString {
                    successRaw {
                        try {
                            onUpLoadImgParse(it) { fileData ->
                                continuation.resume(FileData(mFilePath = fileData))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            continuation.resume(
                                FileData(
                                    isSuccess = false,
                                    msg = Numb.getContext().getString(R.string.mythic_data_exception)
                                )
                            )
                        }
                    }
                    failure {
                        continuation.resume(FileData(isSuccess = false, msg = it.msg))
                    }
                    cancel {
                        continuation.resume(
                            FileData(
                                isSuccess = false,
                                msg = Numb.getContext().getString(R.string.mythic_data_exception)
                            )
                        )
                    }
                }
        }
    }

    @Suppress("NAME_SHADOWING")
    private suspend fun onCompressV2(mContext: Context, mLocalFile: String): FileData {
        return suspendCoroutine { continuation ->
            Luban.with(mContext)
                .load(mLocalFile)
                .ignoreBy(100)
                .setTargetDir(getPath())
                .setFocusAlpha(false)
                .filter { path ->
                    //设置压缩规则，这里表示不压缩 .gif 图片
                    !(TextUtils.isEmpty(path) ||
                            path.lowercase(Locale.getDefault())
                                .endsWith(".gif"))
                }
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {}
                    override fun onSuccess(file: File) {
                        Log.d(TAG, "onSuccess: ${FileUtils.getSize(file)}")
                        // The result keeps isSuccess true even when the original file is returned,
                        // so withCompress never sees a compression failure.
                        continuation.resume(FileData(mFilePath = file.absolutePath))
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                        Log.d(TAG, "Compress onError: " + e.message)
                        // on failure the original file is kept
                        continuation.resume(FileData(mFilePath = mLocalFile))
                    }
                }).launch()
        }
    }

    /**
     * Reads info.file_name from the response. A missing "info" object or invalid JSON throws
     * JSONException, which inUpLoadImg catches; a missing file_name gives an empty string.
     */
    private fun onUpLoadImgParse(json: String, res: (fileData: String) -> Unit) {
        val mData = JSONObject(json).getJSONObject("info")
        val mFileId: String = mData.optString("file_id")
        val mFileName: String = mData.optString("file_name")
        res(mFileName)
    }

    private fun uploadingImg(
        mLocalFileLs: List<String>,
        mScope: CoroutineScope?, res: (netPathList: List<String>) -> Unit,
    ) {

        mScope?.launch(Dispatchers.Main + exceptionHandler) {
            val netFileList = mutableListOf<String>()
            var errorMsg =
                Numb.getContext().getString(R.string.mythic_chanel_img_up_load_failed)

            // Each async call is awaited at once, so uploads run one after another and the results
            // keep the input order.
            mLocalFileLs.forEach { mLocalFile ->
                val mFIData = async(Dispatchers.IO) {
                    //上传原图
                    inUpLoadImg(mLocalFile)
                }
                val mFileData: FileData = mFIData.await()
                if (mFileData.isSuccess) {
                    netFileList.add(mFileData.mFilePath)
                } else {
                    // Only the message from the last failed file is kept.
                    errorMsg = mFileData.msg
                }
            }

            // All or nothing: if 2 of 3 uploads succeed, the callback gets an empty list and a
            // toast is shown. An empty input gives 0 >= 0, so the callback gets an empty list with
            // no toast.
            if (netFileList.size >= mLocalFileLs.size) {
                res(netFileList)
            } else {
                res(emptyList())
                ToastView.toastInfo(Numb.getContext(), errorMsg)
            }
        }
    }

    private fun withCompress(
        mContext: Context,
        mScope: CoroutineScope?, mLocalFileLs: List<String>,
        res: (compressLs: List<String>) -> Unit,
    ) {

        mScope?.launch(Dispatchers.Main + exceptionHandler) {
            val mCompressLs = mutableListOf<String>()
            mLocalFileLs.forEach { mLFile ->

                val mCFileData = async(Dispatchers.IO) {
                    onCompressV2(mContext, mLFile)
                }
                val mIData: FileData = mCFileData.await()
                // Every input adds one entry, so the list has the same size and order as
                // mLocalFileLs.
                mCompressLs.add(mIData.mFilePath)
            }
            res(mCompressLs)
        }


    }

    /**
     * Sends the files through the same image endpoint without compressing them first.
     */
    fun onUpLoadVideo(
        mLocalFileLs: List<String>,
        mScope: CoroutineScope?, res: (netPathList: List<String>) -> Unit,
    ) {
        uploadingImg(mLocalFileLs, mScope, res)
    }

    fun onUploadImg(
        mContext: Context,
        mLocalFileLs: List<String>,
        mScope: CoroutineScope?, res: (netPathList: List<String>) -> Unit,
    ) {

        // This callback runs on Main inside the compression coroutine. It then starts a second
        // coroutine in the same scope to do the uploads.
        withCompress(mContext, mScope, mLocalFileLs, res = { compressLs ->
            uploadingImg(compressLs, mScope, res)
        })

    }

}
