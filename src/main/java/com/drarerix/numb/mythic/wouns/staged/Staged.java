/*
 * Single shared disk cache stored under the name "ACache" for strings and drawables. Every method
 * forwards to one CacheDiskUtils instance, so all callers read and write the same entries, and
 * clear empties them for everyone.
 */
package com.drarerix.numb.mythic.wouns.staged;

import android.graphics.drawable.Drawable;

import com.blankj.utilcode.util.CacheDiskUtils;

/**
 * 磁盘缓存
 */
public class Staged {
    private final CacheDiskUtils mCacheDiskUtils;

    private Staged() {
        mCacheDiskUtils = CacheDiskUtils.getInstance("ACache");
    }

    public static Staged get() {
        return ACacheHolder.mInStance;
    }

    public String getAsString(String key) {
        // A missing key yields an empty string rather than null.
        return mCacheDiskUtils.getString(key, "");
    }

    public void put(String key, String value) {
        mCacheDiskUtils.put(key, value);
    }

    public Drawable getDrawable(String key) {
        return mCacheDiskUtils.getDrawable(key);
    }

    public void put(String key, Drawable drawable) {
        mCacheDiskUtils.put(key, drawable);
    }

    public void clear() {
        mCacheDiskUtils.clear();
    }

    private static class ACacheHolder {
        /**
         * The holder class is initialized only on the first get(), which creates the one instance
         * lazily without explicit locking.
         */
        private static final Staged mInStance = new Staged();
    }

    public long cacheSize() {
        return mCacheDiskUtils.getCacheSize();
    }
}
