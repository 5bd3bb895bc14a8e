/*
 * A header view that inflates its own layout and shows a banner image loaded from a URL. onShowImg
 * hides the banner with a fade when the value is null or the image fails to load. It fades the
 * banner in only after a successful load.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout

import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.wouns.utils.ImgLoaderCallback
import com.drarerix.numb.mythic.wouns.utils.goneAlphaAnimation
import com.drarerix.numb.mythic.wouns.utils.netUrl
import com.drarerix.numb.mythic.wouns.utils.visibleAlphaAnimation

class ServiceFragmentHeader @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private lateinit var mBanner: ImageView

    init {
        // The layout must be inflated before the findViewById call, because mBanner lives in that
        // layout.
        inflate(context, R.layout.mythic_service_fragment_header, this)
        mBanner = findViewById(R.id.mBanner)
    }

    fun onShowImg(banner: String?) {
        // A null banner hides the image at once without starting a load.
        if (banner == null) {
            mBanner.goneAlphaAnimation()
            return
        }
        Log.d(TAG, "onShowImg: banner $banner")
        // Visibility changes only inside the loader callbacks, so the banner keeps its current
        // state until loading succeeds or fails.
        mBanner.netUrl(banner, object : ImgLoaderCallback {
            override fun onError(e: Exception?) {
                mBanner.goneAlphaAnimation()
            }
            override fun onSuccess() {
                mBanner.visibleAlphaAnimation()
            }
        })
    }

    companion object {
        private const val TAG = "ServiceFragmentHeader"
    }
}
