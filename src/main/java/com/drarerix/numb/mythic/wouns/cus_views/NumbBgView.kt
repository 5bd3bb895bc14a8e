/*
 * A FrameLayout that inflates a layout holding a loading icon and a background image view, then
 * loads the game background URL from GameConfigHolder into that image. Loading is tried when
 * inflation finishes and on attach. If the config is not there yet, a callback under TAG is
 * registered with CallbackManager, and it retries when called with true. Once the success or error
 * flag is set, gameBackgroundImage makes no further attempts, and subclasses may replace the load
 * by overriding onGameBackground.
 */
package com.drarerix.numb.mythic.wouns.cus_views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.wouns.utils.GameConfigHolder
import com.drarerix.numb.mythic.wouns.utils.ImgLoaderCallback
import com.drarerix.numb.mythic.wouns.utils.callback.CallbackManager
import com.drarerix.numb.mythic.wouns.utils.inflate
import com.drarerix.numb.mythic.wouns.utils.netUrl

open class NumbBgView : FrameLayout{

    protected var mIsLoadImg = false
    protected var mIsErrorImg = false
    protected val mLoadingIcon : LoadingIcon

    companion object{
        const val TAG = "BgView"
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        inflate(R.layout.g_base_july_bg_layout_1, true)
        mLoadingIcon = findViewById(R.id.mLoadingIcon)
    }

    private fun addCall(){
        val config = GameConfigHolder.instance.config
        // With a config already present the load can run at once, so no callback is registered.
        if (config != null)return
        CallbackManager.getInstance().addCallback(TAG){
            if (it is Boolean){
                if (it){
                    gameBackgroundImage()
                }
            }
        }
    }

    private fun gameBackgroundImage(){
        if (mIsLoadImg || mIsErrorImg) return
        onGameBackground()
    }

    /**
     * Uses the same TAG key as addCall, so detaching drops the registration.
     */
    private fun removeCall(){
        CallbackManager.getInstance().removeCallback(TAG)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            addCall()
            gameBackgroundImage()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCall()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (!isInEditMode){
            gameBackgroundImage()
        }
    }

    protected open fun onGameBackground(){
        val mBgImageView = findViewById<ImageView>(R.id.mBgImageView)
        // The icon stays visible only while the config is missing; with a config it is hidden
        // before the image request starts.
        mLoadingIcon.visibility = View.VISIBLE
        val config = GameConfigHolder.instance.config
        if (config != null){
            mLoadingIcon.visibility = View.GONE
            mBgImageView?.netUrl(config.gameBackground.orEmpty(), object : ImgLoaderCallback {
                override fun onError(e: Exception) {
                    mIsErrorImg = true
                }

                override fun onSuccess() {
                    mIsLoadImg = true
                }
            })
        }
    }
}
