/*
 * Adds onSize to ImgLoaderCallback; netUrlSizeNor calls it with the loaded drawable's size before
 * onSuccess.
 */
package com.drarerix.numb.mythic.wouns.utils

import android.util.Size

interface ImgLoaderSizeCallback:ImgLoaderCallback {
    fun onSize(size: Size)
}
