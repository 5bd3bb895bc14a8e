/*
 * Lets the user tap one button, pick a single video, upload it, and receive the uploaded result.
 * The tap is debounced and opens the video picker from Numb; a successful pick goes to
 * sendVideoMsg, which calls onShowLoading and hands the path to UploadImgUtil's video upload. The
 * callback is read when the upload finishes, and attachFragment provides the coroutine scope, so
 * both should be set before the first tap.
 */
package com.drarerix.numb.mythic.utils_extra.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.DebouncingUtils
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.utils.pick_up_media.CopyManager
import com.drarerix.numb.mythic.utils.pick_up_media.PickUpMediaEntity
import com.drarerix.numb.mythic.utils_extra.instrue.UploadImgUtil
import com.drarerix.numb.mythic.wouns.ui.activity.NBaseActivity
import com.drarerix.numb.mythic.wouns.ui.fragment.NBaseFragment
import com.drarerix.numb.mythic.wouns.utils.inflate

/**视频上传*/
class FileVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : FrameLayout(context, attrs, defStyle) {
    companion object {
        private const val TAG = "FileVideoView"
    }

    var attachFragment: NBaseFragment? = null
    private var mCallBack: FileVideoViewCallBack? = null

    init {
        inflate(R.layout.mythic_chanel_file_video_view, true)
        // The button id must exist in the layout inflated above, or no listener is attached.
        findViewById<View>(R.id.july_up_load_video_v1)?.setOnClickListener { if (DebouncingUtils.isValid(it)) selectVide() }
    }

    fun setCallBack(mCallBack: FileVideoViewCallBack?) {
        this.mCallBack = mCallBack
    }

    /**选择视频*/
    private fun selectVide() {
        // The host context is cast to NBaseActivity, which fails with ClassCastException in any
        // other context.
        Numb.onPickUpMedia()
            .setCallback(object : CopyManager.CopyCallback {
                override fun onFinished(success: Boolean, mEntity: PickUpMediaEntity?) {
                    if (success && mEntity != null) {
                        sendVideoMsg(mEntity.path)
                    }
                }
            })
            .startPickUpVide(this@FileVideoView.getContext() as NBaseActivity)
    }


    private fun sendVideoMsg(path: String?) {
        mCallBack?.onShowLoading()
        // A null path is sent as an empty string.
        UploadImgUtil.getInstance().onUpLoadVideo(
            listOf(path ?: ""),
            attachFragment?.lifecycleScope
        ) {
            if (it.isNotEmpty()) {
                // Only the first entry is forwarded; an empty result calls nothing, so loading
                // stays shown as far as this view is concerned.
                mCallBack?.onResult(listOf(it[0]))
            }
        }
    }
}
