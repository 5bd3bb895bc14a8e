/*
 * Provides one instance over the SharedPreferences file kk_preference. Strings and flags are read
 * and written by key. The preferences object comes from NumbContext on every access, so
 * NumbContext must hold a context before any call.
 */
package com.drarerix.numb.mythic.wouns.utils

import android.content.Context
import android.content.SharedPreferences
import com.drarerix.numb.mythic.wouns.context.NumbContext

/**
 * The SDK's own SharedPreferences: stored profile strings and app flags.
 */
class KKPreference private constructor() {

    /**
     * This is computed on each access and not stored.
     */
    private val mPreferences: SharedPreferences
        get() = NumbContext.getContext().getSharedPreferences("kk_preference", Context.MODE_PRIVATE)

    /**
     * "" when nothing is stored under the key.
     */
    fun getCustomAppProfile(key: String): String = mPreferences.getString(key, "") ?: ""

    fun addCustomAppProfile(key: String, value: String) {
        // apply writes to disk in the background; a read right after already sees the new value.
        mPreferences.edit().putString(key, value).apply()
    }

    fun getAppFlag(key: String, def: Boolean): Boolean = mPreferences.getBoolean(key, def)

    fun setAppFlag(key: String, value: Boolean) {
        mPreferences.edit().putBoolean(key, value).apply()
    }

    companion object {
        private val INSTANCE = KKPreference()

        @JvmStatic
        fun getInstance(): KKPreference = INSTANCE
    }
}
