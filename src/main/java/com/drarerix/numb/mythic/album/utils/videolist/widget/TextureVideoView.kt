package com.drarerix.numb.mythic.album.utils.videolist.widget

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView

/**视频画面*/
class TextureVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextureView(context, attrs)
