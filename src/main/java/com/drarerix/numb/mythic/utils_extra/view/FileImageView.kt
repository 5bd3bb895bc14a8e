/*
 * Lets the user tap one button, pick a single image, upload it, and receive the uploaded result.
 * The tap is debounced and opens the image picker from Numb; a successful pick goes to sendImgMsg,
 * which calls onShowLoading and hands the path to UploadImgUtil. The callback set through
 * setCallBack is read only when the picker or upload finishes. attachFragment supplies the
 * coroutine scope for the upload, so set it before the user can tap.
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

 /**单张图片上传*/
 class FileImageView @JvmOverloads constructor(
     context: Context,
     attrs: AttributeSet? = null,
     defStyle: Int = 0,
 ) : FrameLayout(context, attrs, defStyle) {
     companion object {
         private const val TAG = "FileImageView"
     }

     var attachFragment: NBaseFragment? = null
     private var mCallBack: FileImageViewCallback? = null

     init {
         inflate(R.layout.mythic_chanel_file_image_view, true)
         // The button id belongs to the layout inflated above, so the listener is wired only if
         // that layout contains it.
         findViewById<View>(R.id.july_up_load_img_v1)?.setOnClickListener { if (DebouncingUtils.isValid(it)) selectImg() }
     }

     fun setCallBack(mCallBack: FileImageViewCallback?) {
         this.mCallBack = mCallBack
     }

     /**选择图片*/
     private fun selectImg() {
         // The host context is cast to NBaseActivity, so this view throws a ClassCastException
         // when placed in any other kind of context.
         Numb
             .onPickUpMedia()
             .setCallback(callback = object : CopyManager.CopyCallback {
                 override fun onFinished(success: Boolean, mEntity: PickUpMediaEntity?) {
                     if (success && mEntity != null) {
                         sendImgMsg(mEntity.path)
                     }
                 }
             })
             .startPickUpImage(this@FileImageView.getContext() as NBaseActivity)
     }

     private fun sendImgMsg(path: String?) {
         mCallBack?.onShowLoading()
         // A null path is sent as an empty string rather than skipped.
         UploadImgUtil.getInstance().onUploadImg(
             context,
             listOf(path ?: ""),
             attachFragment?.lifecycleScope,
         ) { fileLs: List<String> ->
             if (fileLs.isNotEmpty()) {
                 // Only the first returned entry is forwarded; on an empty result onResult is
                 // never called, so the loading shown above gets no matching result from here.
                 mCallBack?.onResult(listOf(fileLs[0]))
             }
         }
     }
 }
