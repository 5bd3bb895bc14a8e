/*
 * A login background view that, in onGameBackground, sets the background image to centre-crop and
 * loads the SDK background URL from the held game config. The loading icon is shown first and
 * hidden only when a config is present.
 */
package com.drarerix.numb.mythic.wouns.cus_views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.wouns.utils.GameConfigHolder
import com.drarerix.numb.mythic.wouns.utils.netUrl

class NumbLogInBgView @JvmOverloads constructor(
  mContext: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : NumbBgView(mContext, attrs, defStyleAttr) {

  companion object {
    private const val TAG = "mLogInBgView"
  }

  override fun onGameBackground() {

    val mLogInBgView = findViewById<ImageView>(R.id.mBgImageView).also {
      it.scaleType = ImageView.ScaleType.CENTER_CROP
    }

    mLoadingIcon.visibility=View.VISIBLE
    // With no config yet, the icon stays visible and no image is requested.
    GameConfigHolder.instance.config?.let { self ->
      mLoadingIcon.visibility=View.GONE
      mLogInBgView?.netUrl(self.sdkBackGround ?: "")
    }
  }

}
