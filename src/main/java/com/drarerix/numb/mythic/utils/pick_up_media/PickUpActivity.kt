package com.drarerix.numb.mythic.utils.pick_up_media

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.blankj.utilcode.util.SizeUtils

/** 内部启动相册选择媒体
 * [imageEntry]
 * [videoEntry]
 */
class PickUpActivity :
    com.drarerix.numb.mythic.wouns.ui.activity.NBaseActivity() {

    companion object {
        private const val TAG = "PickUpActivity"

        private fun entry(context: Context, type: String) {
            val starter = Intent(context, PickUpActivity::class.java)
            // The key "type" must match what onCreate reads.
            starter.putExtra("type", type)
            context.startActivity(starter)
        }
        fun imageEntry(context: Context) {
            entry(context, "PickUpMedia_Image")
        }
        fun videoEntry(context: Context) {
            entry(context, "PickUpMedia_Video")
        }
    }

    private var type: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(FrameLayout(this).apply {
            layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            // Tapping the full-screen layout closes the picker.
            setOnClickListener {
                finish()
            }
            addView(ProgressBar(
                this@PickUpActivity,
                null,
                android.R.attr.progressBarStyle
            ), FrameLayout.LayoutParams(SizeUtils.dp2px(46f), SizeUtils.dp2px(46f), Gravity.CENTER))
        })

        // A missing extra falls back to picking an image.
        type = intent.getStringExtra("type") ?: "PickUpMedia_Image"

        // If the holder has no helper, nothing is launched and only the spinner shows until
        // tapped. Recreated (e.g. rotated) while the picker is open, it waits for that picker's
        // result instead of opening another.
        PickUpMediaHolder
            .getInstance()
            .getPickUpHelper()
            ?.setType(type)
            ?.launch(this, true, savedInstanceState != null)

    }

}
