/*
 * Single shared entry point for picking media. Each start call stores a fresh PickUpHelper set to
 * one type and either launches it on an AppCompatActivity or hands off to PickUpActivity for any
 * other Activity. setCallback forwards copy results from CopyManager, and clear delegates to
 * FileCopyHelper.
 */
package com.drarerix.numb.mythic.utils.pick_up_media

import android.app.Activity

import androidx.appcompat.app.AppCompatActivity

class PickUpMediaHolder private constructor() {

    companion object {

        /**
         * Created lazily on the first getInstance call and kept afterwards, so every caller shares
         * one holder and its current helper.
         */
        private var sInstance: PickUpMediaHolder? = null

        @JvmStatic
        fun getInstance() : PickUpMediaHolder {
            if (sInstance == null) {
                sInstance = PickUpMediaHolder()
            }
            return requireNotNull(sInstance)
        }

    }

    fun clear() {
        FileCopyHelper.getInstance().clear()
    }

    /**
     * Wraps the given callback so it fires once: after forwarding the first onFinished, the
     * wrapper removes itself from CopyManager, so a later copy needs setCallback again. A null
     * callback still installs the wrapper, which only clears itself.
     */
    fun setCallback(callback: CopyManager.CopyCallback?) : PickUpMediaHolder {
        CopyManager.getInstance().setCallback(object : CopyManager.CopyCallback {
            override fun onFinished(success: Boolean, mEntity: PickUpMediaEntity?) {
                callback?.onFinished(success, mEntity)
                CopyManager.getInstance().setCallback(null)
            }
        })
        return this
    }

    private var mPickUpHelper : PickUpHelper? = null

    fun getPickUpHelper() : PickUpHelper? {
        return mPickUpHelper
    }

    fun startPickUpImage(activity : Activity) {
        // Each start replaces the previous helper, so getPickUpHelper returns the one from
        // the latest start.
        mPickUpHelper = PickUpHelper().setType(PickUpMediaEntity.IMAGE)

        // launch needs an AppCompatActivity for its result registry, so any other Activity is
        // routed to PickUpActivity instead.
        if (activity !is AppCompatActivity) {
            PickUpActivity.imageEntry(activity)
        } else {
            mPickUpHelper?.launch(activity)
        }
    }

    /**
     * Same flow as startPickUpImage, with the helper set to VIDEO.
     */
    fun startPickUpVide(activity : Activity) {
        mPickUpHelper = PickUpHelper().setType(PickUpMediaEntity.VIDEO)

        if (activity !is AppCompatActivity) {
            PickUpActivity.videoEntry(activity)
        } else {
            mPickUpHelper?.launch(activity)
        }
    }

}
