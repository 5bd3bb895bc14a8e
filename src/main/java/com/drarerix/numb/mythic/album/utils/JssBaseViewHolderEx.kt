/*
 * Holder extensions that find an ImageView by id, pass its path to the local loaders, and return
 * the holder for chaining.
 */
package com.drarerix.numb.mythic.album.utils

import android.widget.ImageView
import com.drarerix.numb.mythic.wouns.list.ls.NBaseViewHolder

/**
 * A null path becomes an empty string, which the loaders ignore.
 */
fun NBaseViewHolder?.setImageLocalUrl(viewId: Int, path: String?): NBaseViewHolder? {
    (this?.getView(viewId) as ImageView?)?.localUrl(path?:"")
    return this
}

fun NBaseViewHolder?.setVideoLocalUrl(viewId: Int, path: String?): NBaseViewHolder? {
    (this?.getView(viewId) as ImageView?)?.videoLocalUrl(path?:"")
    return this
}
