package com.drarerix.numb.mythic.wouns.utils

import android.net.Uri

import com.bumptech.glide.DrawableTypeRequest
import com.bumptech.glide.GenericRequestBuilder
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

fun DrawableTypeRequest<String>.readMediaType(res:(MediaTypEnum)->Unit) {
    MediaTyp.instance.read(this.clone() as DrawableTypeRequest<*>) { res(it) }
}

fun DrawableTypeRequest<Uri>.readLocalMediaType(callback: ImgLoaderCallback? = null,res:(GenericRequestBuilder<Uri, *, *, *>)->Unit){
    // The clone is taken before the listener is attached, so the type probe runs without the
    // callback.
    val thiz = this.clone() as DrawableTypeRequest<*>
    //加载回调
    val mListener = object :RequestListener<Uri, GlideDrawable>{
        override fun onException(
            e: Exception?,
            model: Uri?,
            target: Target<GlideDrawable>?,
            isFirstResource: Boolean
        ): Boolean {
            callback?.onError(e)
            // Returning false lets Glide still apply its own error handling to the target.
            return false
        }

        override fun onResourceReady(
            resource: GlideDrawable?,
            model: Uri?,
            target: Target<GlideDrawable>?,
            isFromMemoryCache: Boolean,
            isFirstResource: Boolean
        ): Boolean {
            callback?.onSuccess()
            return false
        }

    }
    this.listener(mListener)
    MediaTyp.instance.read(thiz){
        // GIFs switch to a GIF request so they animate; any other type keeps the drawable
        // request. asGif starts a new request without the listener, so it is set again there; a
        // GifDrawable is a GlideDrawable, so the same listener serves.
        @Suppress("UNCHECKED_CAST")
        val glide = when(it){
            MediaTypEnum.GIF -> this.asGif().listener(mListener as RequestListener<Uri, GifDrawable>)
            else -> this
        }
        res(glide)
    }
}
