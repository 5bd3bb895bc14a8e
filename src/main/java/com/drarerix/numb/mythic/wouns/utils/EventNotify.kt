package com.drarerix.numb.mythic.wouns.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

/**
 * Named event channels bound to lifecycles.
 */
class EventNotify private constructor() {

    private val mChannels = HashMap<String, Channel>()

    @Synchronized
    fun with(key: String): Channel = mChannels.getOrPut(key) { Channel() }

    class Channel : MutableLiveData<Any?>() {
        private var mVersion = 0

        /**
         * Keeps the value, so a sticky observer added later still receives it.
         */
        fun postStickyData(value: Any?) {
            mVersion++
            postValue(value)
        }

        /**
         * A sticky observer also receives the value posted before it was added; otherwise only
         * later values.
         */
        fun observerSticky(owner: LifecycleOwner, sticky: Boolean, observer: (Any?) -> Unit) {
            val start = mVersion
            observe(owner) {
                if (sticky || mVersion > start) observer(it)
            }
        }
    }

    companion object {
        private val INSTANCE = EventNotify()

        @JvmStatic
        fun getInstance(): EventNotify = INSTANCE
    }
}
