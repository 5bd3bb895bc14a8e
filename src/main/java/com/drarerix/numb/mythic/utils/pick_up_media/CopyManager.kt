/*
 * Lazily created singleton that passes copy results to at most one registered callback.
 * notifyResult does nothing until setCallback gets a non-null listener, and each later setCallback
 * replaces the earlier one.
 */
package com.drarerix.numb.mythic.utils.pick_up_media

class CopyManager private constructor() {

    companion object {
        private var sInstance: CopyManager? = null
        fun getInstance(): CopyManager {
            return sInstance ?: CopyManager().also { sInstance = it }
        }
    }

    private var sCallback: CopyCallback? = null

    /**
     * 通知结果
     */
    fun notifyResult(success: Boolean, mEntity: PickUpMediaEntity) {
        sCallback?.onFinished(success, mEntity)
    }

    fun setCallback(callback: CopyCallback?) {
        this.sCallback = callback
    }

    interface CopyCallback {
        fun onFinished(success: Boolean, mEntity: PickUpMediaEntity?)
    }

}
