/*
 * Loads album folders in the background and hands them to a callback on the main thread. Callers
 * use the single shared instance. The request's media type picks an image, video or all-media
 * reader. The checked files in the request are then marked in the first folder, and every folder
 * is returned in a result. Exceptions thrown in the launched coroutine are only logged.
 */
package com.drarerix.numb.mythic.album.media_reader.task

import android.util.Log
import com.drarerix.numb.mythic.album.bean.AlbumFolder
import com.drarerix.numb.mythic.album.bean.FunctionBean
import com.drarerix.numb.mythic.album.media_reader.AllMediaReader
import com.drarerix.numb.mythic.album.media_reader.ImageMediaReader
import com.drarerix.numb.mythic.album.media_reader.VideoMediaReader
import kotlin.LazyThreadSafetyMode
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class MediaSuspendingTask private constructor() {

    companion object {
        private const val TAG = "FaceBookSdkManager"
        /**
         * Built once on first access; SYNCHRONIZED lets only one thread run the initializer.
         */
        val instance: MediaSuspendingTask by lazy(
            mode = LazyThreadSafetyMode.SYNCHRONIZED,
            initializer = { MediaSuspendingTask() })
    }

    //异常监控
    private val exceptionHandler = object : CoroutineExceptionHandler,
        AbstractCoroutineContextElement(key = CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.d(TAG, exception.toString())
        }
    }

    private suspend fun onMediaList(functionBean: FunctionBean?): ResultWrapper {

        val wrapper = ResultWrapper()

        // A null bean or any type other than video or image falls through to AllMediaReader, and
        // only the video reader receives the bean.
        val reader = when (functionBean?.mediaType) {
            "video" -> {
                VideoMediaReader().withFunctionBean(functionBean)
            }
            "image" -> {
                ImageMediaReader()
            }
            "all" -> {
                AllMediaReader()
            }
            else -> {
                AllMediaReader()
            }
        }

        val allMediaFile = reader.allMediaFile

        // 设置 下选中box
        val albumFiles = allMediaFile[0].albumFiles
        functionBean?.checkedFiles?.let { sourceList ->
            for (checked in sourceList) {
                for (current in albumFiles) {
                    if (checked == current) {
                        current.isChecked = true
                    }
                }
            }
        }

        wrapper.albumFolders.addAll(allMediaFile)
        return wrapper
    }

    /**
     * 扫描本地图片
     */
    fun getMediaList(
        mScope: CoroutineScope?,
        functionBean: FunctionBean?,
        res: ((Collection<AlbumFolder>) -> Unit)
    ) {
        // With a null scope nothing runs and res is never called; otherwise reading runs on IO and
        // res is called on Main.
        mScope?.launch(Dispatchers.Main + exceptionHandler) {
            val result = async(Dispatchers.IO) {
                onMediaList(functionBean)
            }.await()
            res(result.albumFolders)
        }
    }
}
