/*
 * Loads images from URLs into ImageViews through Glide, reports the outcome through
 * ImgLoaderCallback, and keeps a drawable cache in Staged keyed by URL. onCacheImg fetches a URL
 * as a full-size bitmap and stores it in Staged. getImageFromCache reads that store and returns a
 * transparent ColorDrawable on a miss, so callers treat a ColorDrawable as "not cached". The
 * netUrl overloads call onCacheImg, show any cached drawable, then use readMediaType to choose
 * between an asGif request and a plain drawable request. The Nor variants, measureSize and
 * netVideoUrl load without the cache, and netUrlBitmap decodes a bitmap on a background thread.
 */
package com.drarerix.numb.mythic.wouns.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import android.util.Size
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ThreadUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.drarerix.numb.mythic.wouns.context.NumbContext
import com.drarerix.numb.mythic.wouns.staged.Staged
import java.io.File

/**
 * Returns the drawable Staged holds for this url, or ColorDrawable(0), which is fully transparent,
 * on a miss. Callers in this file test for ColorDrawable to detect a miss. onCacheImg stores only
 * BitmapDrawables, so a cached entry never looks like a miss.
 */
fun getImageFromCache(url: String): Drawable {
    return Staged.get().getDrawable(url) ?: ColorDrawable(0)
}

/**
 * An empty url returns without calling the callback. Otherwise the callback gets null on failure
 * or the loaded image's original size. The image is also loaded into this view.
 */
fun ImageView.measureSize(url: String, callback: ((Size?)->Unit)? = null) {
    if (url.isEmpty()) return
    with(Glide.with(NumbContext.getContext()).load(url).listener(object : RequestListener<String, GlideDrawable> {
        override fun onException(
            e: Exception,
            model: String,
            target: Target<GlideDrawable>?,
            isFirstResource: Boolean
        ): Boolean {
            callback?.invoke(null)
            // Returning false lets Glide go on to notify the target, so the view is still updated.
            // Returning true would keep the target from being told.
            return false
        }

        override fun onResourceReady(
            resource: GlideDrawable?,
            model: String,
            target: Target<GlideDrawable>?,
            isFromMemoryCache: Boolean,
            isFirstResource: Boolean
        ): Boolean {
            // The drawable is loaded at SIZE_ORIGINAL, so its intrinsic size is the image's own.
            resource?.let {
                // This runs only for a non-null resource; a null one leaves the callback uncalled.
                callback?.invoke(Size(it.intrinsicWidth, it.intrinsicHeight))
            }
            return false
        }
    }).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)) {
        into(this@measureSize)
    }
}

/**
 * Returns early after showing placeHolder when the url is empty, without calling the callback.
 * Otherwise it calls onCacheImg even when the view is null. With a view, it shows the cached image
 * or the placeholder, then starts exactly one Glide request into the view. That request's listener
 * reports onError or onSuccess.
 */
fun ImageView?.netUrl(url: String, placeHolder: Int, callback: ImgLoaderCallback? = null) {
    if (url.isEmpty()) {
        this?.setImageResource(placeHolder)
        return
    }
    // Starts an asynchronous full-size fetch that fills Staged. On the first visit to a url the
    // lookup just below still misses; only later calls for the same url find the entry.
    onCacheImg(url)
    this?.apply {
        // A cached drawable is shown at once, and the placeholder is used only on a miss. The
        // requests below keep to this while they load.
        if (getImageFromCache(url) is ColorDrawable) {
            setImageResource(placeHolder)
        } else {
            this.setImageDrawable(getImageFromCache(url))
        }
        with(
            Glide.with(NumbContext.getContext())
                .load(url)
        ) {
            // The request built in with() above is only the receiver for readMediaType. Both
            // requests that target the view are built afresh inside the lambda.
            readMediaType { mType->
                when(mType){
                    // GIFs need their own asGif request. return@readMediaType skips the generic request
                    // below, so only one load targets the view.
                    MediaTypEnum.GIF->{
                        // The placeholder is the cached drawable if there is one, otherwise the
                        // placeHolder resource. This matches what was already set on the view
                        // above, so the image stays the same while the GIF loads.
                        with(
                            Glide.with(NumbContext.getContext())
                                .load(url)
                                .asGif()
                                .placeholder(getImageFromCache(url).takeUnless { it is ColorDrawable }
                                    ?: ContextCompat.getDrawable(NumbContext.getContext(), placeHolder))
                                .listener(object : RequestListener<String, GifDrawable> {
                                    override fun onException(
                                        e: Exception,
                                        model: String,
                                        target: Target<GifDrawable>?,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        Log.d("convertItem", "onException: ")
                                        // The exception goes to onError, and returning false below
                                        // still lets Glide notify the target.
                                        callback?.onError(e)
                                        return false
                                    }

                                    override fun onResourceReady(
                                        resource: GifDrawable?,
                                        model: String,
                                        target: Target<GifDrawable>?,
                                        isFromMemoryCache: Boolean,
                                        isFirstResource: Boolean
                                    ): Boolean {

                                        callback?.onSuccess()
                                        return false
                                    }
                                })
                        ) {
                            into(this@netUrl)
                        }
                        return@readMediaType
                    }
                    else -> {

                    }
                }
                // Reached for every type except GIF.
                with(
                    Glide.with(NumbContext.getContext())
                        .load(url)
                        // As above, a cached image stays shown during the load; the placeholder
                        // is only for a miss.
                        .placeholder(getImageFromCache(url).takeUnless { it is ColorDrawable }
                            ?: ContextCompat.getDrawable(NumbContext.getContext(), placeHolder))
                        .listener(object : RequestListener<String, GlideDrawable> {
                            override fun onException(
                                e: Exception,
                                model: String,
                                target: Target<GlideDrawable>?,
                                isFirstResource: Boolean
                            ): Boolean {
                                callback?.onError(e)
                                return false
                            }

                            override fun onResourceReady(
                                resource: GlideDrawable?,
                                model: String,
                                target: Target<GlideDrawable>?,
                                isFromMemoryCache: Boolean,
                                isFirstResource: Boolean
                            ): Boolean {

                                callback?.onSuccess()
                                return false
                            }
                        })
                ) {
                    into(this@netUrl)
                }
            }
        }
    }
}

/**
 * Works like the placeholder overload, with two differences. An empty url leaves the view
 * untouched. On a cache miss the view is set to the transparent ColorDrawable, which also becomes
 * the Glide placeholder, so any earlier image is cleared while the load runs.
 */
fun ImageView?.netUrl(url: String, callback: ImgLoaderCallback? = null) {
    if (url.isEmpty()) return
    onCacheImg(url)
    Log.d("convertItem", "item.path " + url)
    this?.apply {
        this.setImageDrawable(getImageFromCache(url))
        with(
            Glide.with(NumbContext.getContext())
                .load(url)
        ) {
            // Uses the same dispatch as the other overload: GIF gets an asGif request and returns
            // from the lambda, and any other type falls through to the plain request.
            readMediaType { mType ->
                when(mType){
                    MediaTypEnum.GIF->{
                        with(
                            Glide.with(NumbContext.getContext())
                                .load(url)
                                .asGif()
                                .placeholder(getImageFromCache(url))
                                .listener(object : RequestListener<String, GifDrawable> {
                                    override fun onException(
                                        e: Exception,
                                        model: String,
                                        target: Target<GifDrawable>?,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        Log.d("convertItem", "onException: ")
                                        callback?.onError(e)
                                        return false
                                    }

                                    override fun onResourceReady(
                                        resource: GifDrawable?,
                                        model: String,
                                        target: Target<GifDrawable>?,
                                        isFromMemoryCache: Boolean,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        Log.d("convertItem", "onResourceReady: ")
                                        callback?.onSuccess()
                                        return false
                                    }
                                })
                        ) {
                            into(this@netUrl)
                        }
                        return@readMediaType
                    }
                    else -> {

                    }
                }
                with(Glide.with(NumbContext.getContext())
                    .load(url)
                    .listener(object : RequestListener<String, GlideDrawable> {
                        override fun onException(
                            e: Exception,
                            model: String,
                            target: Target<GlideDrawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            callback?.onError(e)
                            Log.d("convertItem", "onException: ")
                            return false
                        }

                        override fun onResourceReady(
                            resource: GlideDrawable?,
                            model: String,
                            target: Target<GlideDrawable>?,
                            isFromMemoryCache: Boolean,
                            isFirstResource: Boolean
                        ): Boolean {
                            Log.d("convertItem", "onResourceReady: ")
                            callback?.onSuccess()
                            return false
                        }
                    })
                    .placeholder(getImageFromCache(url))) {
                    into(this@netUrl)
                }
            }
        }
    }
}

/**
 * A null uri returns without calling funS. The load runs as a ThreadUtils task on its
 * single-thread executor, so the caller does not wait for it. funS is called only from onSuccess;
 * onCancel and onFail do nothing.
 */
fun Context.netUrlBitmap(url: Uri?, funS: (Bitmap) -> Unit) {
    if (url == null) return
    ThreadUtils.executeBySingle(object : ThreadUtils.Task<Bitmap>() {
        // get() blocks until Glide has decoded the bitmap at its original size, which is why this
        // runs inside the background task. If the load fails, get() throws, and ThreadUtils sends
        // that to onFail.
        override fun doInBackground(): Bitmap {
            return Glide.with(this@netUrlBitmap)
                .load(url)
                .asBitmap()
                .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .get()
        }

        override fun onSuccess(result: Bitmap) {
            funS(result)
        }

        override fun onCancel() {

        }

        override fun onFail(t: Throwable?) {

        }

    })
}

/**
 * A plain load: it does not read the cache, does not call onCacheImg and sets no placeholder. Only
 * the listener reports the outcome.
 */
fun ImageView?.netUrlNor(url: String, callback: ImgLoaderCallback? = null) {
    if (url.isEmpty()) return
    with(Glide.with(NumbContext.getContext())
        .load(url)) {
        // listener() sets the listener on the same builder that the with block holds, so the
        // into() below carries it.
        listener(object : RequestListener<String, GlideDrawable> {
            override fun onException(
                e: Exception,
                model: String,
                target: Target<GlideDrawable>?,
                isFirstResource: Boolean
            ): Boolean {
                callback?.onError(e)
                return false
            }

            override fun onResourceReady(
                resource: GlideDrawable?,
                model: String,
                target: Target<GlideDrawable>?,
                isFromMemoryCache: Boolean,
                isFirstResource: Boolean
            ): Boolean {
                callback?.onSuccess()
                return false
            }
        })
        into(this@netUrlNor)

    }
}

/**
 * Same as netUrlNor, except that onSize is called before onSuccess when the image is ready.
 */
fun ImageView?.netUrlSizeNor(url: String, callback: ImgLoaderSizeCallback? = null) {
    if (url.isEmpty()) return
    with(Glide.with(NumbContext.getContext())
        .load(url)) {
        listener(object : RequestListener<String, GlideDrawable> {
            override fun onException(
                e: Exception,
                model: String,
                target: Target<GlideDrawable>?,
                isFirstResource: Boolean
            ): Boolean {
                callback?.onError(e)
                return false
            }

            override fun onResourceReady(
                resource: GlideDrawable?,
                model: String,
                target: Target<GlideDrawable>?,
                isFromMemoryCache: Boolean,
                isFirstResource: Boolean
            ): Boolean {
                // minimumWidth and minimumHeight give the drawable's intrinsic size, or 0 when it
                // has none; a null resource gives 0×0. No override is set here, so this is the
                // size Glide decoded for the view, which can differ from the source size that
                // measureSize reads through SIZE_ORIGINAL.
                callback?.onSize(Size(resource?.minimumWidth ?: 0, resource?.minimumHeight ?: 0))
                callback?.onSuccess()
                return false
            }
        })
        into(this@netUrlSizeNor)

    }
}

/**
 * Downloads the url to a File with downloadOnly, then loads that local file into the view in a
 * second request. An empty url does nothing, and no listener reports a failure.
 */
fun ImageView?.netVideoUrl(url: String) {
    if (url.isEmpty()) return
    with(Glide.with(NumbContext.getContext()).load(url)) {
        downloadOnly(object : SimpleTarget<File>() {
            override fun onResourceReady(
                resource: File,
                glideAnimation: GlideAnimation<in File>
            ) {
                with(Glide.with(NumbContext.getContext()).load(resource)) {
                    into(this@netVideoUrl)
                }
            }
        })
    }

}

/**
 * SimpleTarget's no-argument constructor asks for the original size, so the cached bitmap is
 * full-size. The put happens only if the load succeeds, and only after it finishes; until then
 * getImageFromCache misses for this url. The bitmap is wrapped with the app context's resources.
 */
fun onCacheImg(url: String) {
    with(Glide.with(NumbContext.getContext()).load(url)) {
        asBitmap().into(object :SimpleTarget<Bitmap>() {
            override fun onResourceReady(
                resource: Bitmap,
                glideAnimation: GlideAnimation<in Bitmap>
            ) {
                Staged.get().put(
                    url,
                    BitmapDrawable(
                        NumbContext.getContext().resources,
                        resource
                    )
                )
            }
        })
    }
}
