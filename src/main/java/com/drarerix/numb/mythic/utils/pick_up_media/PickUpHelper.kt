package com.drarerix.numb.mythic.utils.pick_up_media

import android.net.Uri
import android.os.Build

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

class PickUpHelper {

    companion object {
        private const val TAG: String = "PickUpHelper"
    }

    private var mType: String = ""


    // Random suffix so every helper registers its launcher with the registry under its own key
    private fun createKey() : String {
        val sb = StringBuilder()
        (0 until 5).forEach {
            // Math.random() * 25 truncates to 0..24, so each char is 'a' (97) to 'y' (121) and 'z'
            // never appears; five of them give keys like "PickUpHelper_abcde".
            sb.append((((Math.random() * 25)).toInt() + 97).toChar())
        }
        return TAG + "_$sb"
    }

    // Kept for the helper's life, so a screen recreated while its picker is open registers the
    // same key again and the picker's result still reaches it.
    private val mKey = createKey()



    fun launch(
        activity: AppCompatActivity,
        isAutoFinish : Boolean = false,
        isRecreated : Boolean = false
    ) {
        // API 33 (TIRAMISU) and up uses the system photo picker; older versions fall back to
        // GetContent with a MIME type.
        if (shouldUsePhotoPicker()) {
            // An unset type (empty string) or any unknown value falls back to images.
            val type = when(mType) {
                PickUpMediaEntity.IMAGE -> {
                    ActivityResultContracts.PickVisualMedia.ImageOnly
                }
                PickUpMediaEntity.VIDEO -> {
                    ActivityResultContracts.PickVisualMedia.VideoOnly
                }
                else -> {
                    ActivityResultContracts.PickVisualMedia.ImageOnly
                }
            }
            // A new launcher is registered on every launch. Registering without a LifecycleOwner
            // lets this run after the activity has already started. A recreated screen only
            // registers: the picker it opened is still open.
            onPickVisualMedia(activity) {
                if (it != null) {
                    handleUri(it)
                }
                // This runs whether or not a Uri came back, so cancelling the picker also finishes
                // the activity when isAutoFinish is set.
                if (isAutoFinish) {
                    activity.finish()
                }
            }.takeIf { !isRecreated }?.launch(PickVisualMediaRequest(mediaType = type))
        } else {
            onGetContent(activity) {
                if (it != null) {
                    handleUri(it)
                }
                if (isAutoFinish) {
                    activity.finish()
                }
            }.takeIf { !isRecreated }?.launch(when(mType) {
                PickUpMediaEntity.IMAGE -> {
                    "image/*"
                }
                PickUpMediaEntity.VIDEO -> {
                    "video/*"
                }
                else -> {
                    "image/*"
                }
            })
        }
    }

    private fun handleUri(
        uri: Uri
    ) {

        // Copying is handed to FileCopyHelper, tagged with the type set through setType.
        FileCopyHelper
            .getInstance()
            .onHandleWork(uri, mType)

    }

    private fun shouldUsePhotoPicker(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
    }

    /**
     * Returns this so the type can be set in the same expression that creates the helper.
     */
    fun setType(type: String) : PickUpHelper {
        this.mType = type
        return this
    }


    fun onGetContent(
        activity: AppCompatActivity,
        callback : (Uri?) -> Unit
    ): ActivityResultLauncher<String> {
        return activity.activityResultRegistry.register(mKey
            , ActivityResultContracts.GetContent()
        ) { result: Uri? ->
            callback.invoke(result)
        }

    }



    // Registers a photo picker activity launcher in single-select mode.
    fun onPickVisualMedia(
        activity: AppCompatActivity,
        callback : (Uri?) -> Unit
    ): ActivityResultLauncher<PickVisualMediaRequest> {
        return activity.activityResultRegistry.register(mKey,
            ActivityResultContracts.PickVisualMedia()
        ) { result: Uri? ->
            callback.invoke(result)
        }

    }


}
