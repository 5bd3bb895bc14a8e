/*
 * Keeps strings in a disk cache with a per-entry lifetime and hands out one shared instance, which
 * getInstance creates on its first call.
 */
package com.drarerix.numb.mythic.utils_extra.third_auth.tiktok.uitl

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.CacheDiskUtils

class TiktokACache private constructor() {

    /**
     * The cache name is the package name plus a suffix, which keeps these entries apart from other
     * disk caches of the app.
     */
    private val mCacheDiskUtils = CacheDiskUtils.getInstance(
        AppUtils.getAppPackageName() + "_TiktokACache"
    )


    /**
     * 通过key获取string，如果没有返回一个空字符串
     *
     * @param key
     * @return
     */
    fun getAsString(key: String): String {
        return mCacheDiskUtils.getString(key,"")
    }

    /**
     * 将数据缓存到本地
     *
     * @param key       本地key
     * @param value     要缓存的值
     * @param saveTime  缓存时间
     */
    fun put(key: String?, value: String, saveTime: Int = 60) {
        // A null key is stored under "", so every null-key put overwrites the same entry.
        // CacheDiskUtils reads saveTime in seconds, so the default keeps a value for one minute.
        mCacheDiskUtils.put(key ?: "", value, saveTime)
    }

    companion object {
        private var mInstance:TiktokACache?=null
        fun getInstance():TiktokACache{
            return mInstance?:TiktokACache().also { mInstance=it }
        }
    }

}
