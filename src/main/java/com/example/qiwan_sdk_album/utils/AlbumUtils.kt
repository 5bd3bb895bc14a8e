/*
 * Chooses the media-read permissions for the running Android level and reports whether an activity
 * holds every one of them.
 */
package com.example.qiwan_sdk_album.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**相册读取权限*/
object AlbumUtils {

    /**读取图片与视频所需权限：33 起分图片、视频两项，之前为读外部存储*/
    fun permissions(): Array<String> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    fun isPermissionGranted(activity: Activity): Boolean {
        // On API 33 and up, both images and video must be granted, and a single denial makes the
        // result false.
        return permissions().all {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }
    }
}
