/*
 * Swaps in the mythic_gift_bag_video_player layout for the JzvdStd video player, leaving all
 * playback behaviour to the parent class.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.view.videoview

import android.content.Context
import android.util.AttributeSet

import cn.jzvd.JzvdStd
import com.drarerix.numb.mythic.R

class GiftBagVideoPlayer @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : JzvdStd(context, attrs) {
    override fun getLayoutId(): Int {
        return R.layout.mythic_gift_bag_video_player
    }
}
