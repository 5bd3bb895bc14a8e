package com.drarerix.numb.mythic.wouns.utils

import android.os.Handler
import android.os.Looper
import com.bumptech.glide.DrawableTypeRequest
import com.bumptech.glide.request.target.Target
import java.io.File

/**
 * Tells a GIF from other images by the first bytes of the downloaded file ("GIF8").
 */
class MediaTyp private constructor() {

    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * Downloads on a worker thread and calls back on the main thread; a failed download counts as
     * IMAGE.
     */
    fun read(request: DrawableTypeRequest<*>, callback: (MediaTypEnum) -> Unit) {
        val target = request.downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
        Thread {
            val type = try {
                if (isGif(target.get())) MediaTypEnum.GIF else MediaTypEnum.IMAGE
            } catch (e: Exception) {
                MediaTypEnum.IMAGE
            }
            mHandler.post { callback(type) }
        }.start()
    }

    private fun isGif(file: File): Boolean {
        val head = ByteArray(4)
        val read = file.inputStream().use { it.read(head) }
        return read == 4 && String(head, Charsets.US_ASCII) == "GIF8"
    }

    companion object {
        val instance: MediaTyp by lazy { MediaTyp() }
    }
}
