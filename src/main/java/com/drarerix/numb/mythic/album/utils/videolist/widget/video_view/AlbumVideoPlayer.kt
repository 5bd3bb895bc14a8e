/*
 * A JzvdStd player that keeps the parent's behaviour but supplies this module's own layout through
 * getLayoutId.
 */
package com.drarerix.numb.mythic.album.utils.videolist.widget.video_view

import android.content.Context
import android.util.AttributeSet
import cn.jzvd.JzvdStd
import com.drarerix.numb.mythic.R

class AlbumVideoPlayer : JzvdStd {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    override fun getLayoutId(): Int {
        return R.layout.mythic_album_cad_video_player
    }
}
