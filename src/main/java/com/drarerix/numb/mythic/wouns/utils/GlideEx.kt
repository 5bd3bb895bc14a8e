package com.drarerix.numb.mythic.wouns.utils

import android.net.Uri

import com.bumptech.glide.DrawableTypeRequest
import com.bumptech.glide.GenericRequestBuilder
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

fun DrawableTypeRequest<String>.antis(res:(MediaTypEnum)->Unit) {
    MediaTyp.instance.read(this.clone() as DrawableTypeRequest<*>) { res(it) }
}

fun DrawableTypeRequest<Uri>.antisLocal(callback: ImgLoaderCallback? = null,res:(GenericRequestBuilder<Uri, *, *, *>)->Unit){
    // The clone is taken before the listener is attached, so the type probe runs without the
    // callback.
    val thiz = this.clone() as DrawableTypeRequest<*>
    //加载回调
    this.listener(object :RequestListener<Uri, GlideDrawable>{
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

    })
    MediaTyp.instance.read(thiz){
        val glide = when(it){
            // GIFs switch to a GIF request so they animate; any other type keeps the drawable
            // request.
            MediaTypEnum.GIF -> this.asGif()
            else -> this
        }
        res(glide)
    }
}
