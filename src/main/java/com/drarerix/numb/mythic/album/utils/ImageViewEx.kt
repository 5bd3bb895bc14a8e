/*
 * Extension functions that load a local file path into an ImageView with Glide, turning the path
 * into a content URI through FileProviderHelper and reporting the outcome to an optional
 * ImgLoaderCallback. localUrl hands the built request to readLocalMediaType, whose block sets the
 * target. videoLocalUrl attaches its own listener instead.
 */
package com.drarerix.numb.mythic.album.utils

import android.net.Uri
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.drarerix.numb.mythic.album.global.AlbumAppGlobals
import com.drarerix.numb.mythic.album.provider.FileProviderHelper
import com.drarerix.numb.mythic.wouns.utils.ImgLoaderCallback
import com.drarerix.numb.mythic.wouns.utils.readLocalMediaType
import java.io.File

fun ImageView?.localUrl(url: String, callback: ImgLoaderCallback? = null){
    // An empty path returns before any request is made, so the callback is never called.
    if (url.isEmpty()) return

    Log.d("convertItem","item.path "+ url)
    // A null receiver skips the load and the callback entirely.
    this?.apply {
        Glide.with(AlbumAppGlobals.getContext())
                .load(FileProviderHelper.getFormFileUri(File(url)))
                .readLocalMediaType(callback) { it.into(this) }
    }
}

fun ImageView?.videoLocalUrl(url: String,callback: ImgLoaderCallback? = null){
    if (url.isEmpty()) return
    Glide.with(AlbumAppGlobals.getContext())
            .load(FileProviderHelper.getFormFileUri(File(url)))
            .listener(object : RequestListener<Uri, GlideDrawable> {
                override fun onException(e: Exception?, model: Uri?, target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
                    callback?.onError(e)
                    // Returning false leaves the failure to Glide's default handling after the
                    // callback runs.
                    return false
                }

                override fun onResourceReady(resource: GlideDrawable?, model: Uri?, target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                    callback?.onSuccess()
                    // Returning false lets Glide still put the drawable into the ImageView.
                    return false
                }

            })
            .into(this)
}
