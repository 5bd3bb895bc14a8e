package com.drarerix.numb.mythic.wouns.utils.callback

/**
 * Callbacks registered under a tag; a new one replaces the old one for the same tag.
 */
class CallbackManager private constructor() {

    private val mCallbacks = HashMap<Any, IGlobalCallback<Any?>>()

    fun addCallback(tag: Any, callback: IGlobalCallback<Any?>): CallbackManager {
        mCallbacks[tag] = callback
        return this
    }

    fun getCallback(tag: Any): IGlobalCallback<Any?>? = mCallbacks[tag]

    fun removeCallback(tag: Any) {
        mCallbacks.remove(tag)
    }

    companion object {
        private val INSTANCE = CallbackManager()

        @JvmStatic
        fun getInstance(): CallbackManager = INSTANCE
    }
}
