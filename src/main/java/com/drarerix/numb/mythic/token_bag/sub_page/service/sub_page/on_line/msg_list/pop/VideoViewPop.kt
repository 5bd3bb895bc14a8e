/*
 * Bottom popup that plays a looping video from mVideoPath with a cover image from mVideoCoverPath,
 * capped at 70% of screen height. onCreate sets up the player with GiftBagJZMediaSystem and starts
 * playback right away. Dismissing the popup releases all Jzvd videos and re-hides the system UI.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.pop

import android.annotation.SuppressLint
import android.content.Context
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd
import com.lxj.xpopup.core.BottomPopupView
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.view.videoview.GiftBagJZMediaSystem
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.view.videoview.GiftBagVideoPlayer
import com.drarerix.numb.mythic.wouns.utils.hideSysUI
import com.drarerix.numb.mythic.wouns.utils.netVideoUrl

@SuppressLint("ViewConstructor")
class VideoViewPop(context: Context) : BottomPopupView(context), View.OnClickListener {
    override fun onDismiss() {
        super.onDismiss()
        // This stops playback when the popup closes, so the video does not keep running after
        // dismiss.
        Jzvd.releaseAllVideos()
        (activity as? AppCompatActivity)?.hideSysUI()
    }
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mClose -> {
                dismiss()
            }
        }
    }
    override fun getImplLayoutId(): Int {
        return R.layout.mythic_july_service_video_view_pop
    }
    override fun getMaxHeight(): Int {
        return (Numb.onScreenHeight() * 0.7F).toInt()
    }
    /**
     * Both paths are read only in onCreate, so they must be set before the popup is shown.
     */
    var mVideoPath = ""
    var mVideoCoverPath = ""
    private var mGiftBagVideoPlayer: GiftBagVideoPlayer? = null

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.mClose)?.setOnClickListener(this)
        mGiftBagVideoPlayer = findViewById(R.id.mGiftBagVideoPlayer)
        val mJzDataSource = JZDataSource(mVideoPath)
        mJzDataSource.looping = true
        // The 0 selects the player's normal, non-fullscreen screen mode.
        mGiftBagVideoPlayer?.setUp(mJzDataSource, 0, GiftBagJZMediaSystem::class.java)
        mGiftBagVideoPlayer?.posterImageView?.netVideoUrl(mVideoCoverPath)
        mGiftBagVideoPlayer?.startVideo()
    }
}
