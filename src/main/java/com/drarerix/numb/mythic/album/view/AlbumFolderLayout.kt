/*
 * A frame that inflates a mask and a popup folder menu, then shows or hides both together with
 * enter and exit animations. The current state is kept in isShowing. toggle flips between the two
 * states, and tapping the mask hides the menu. Each change notifies the toggle listener.
 */
package com.drarerix.numb.mythic.album.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import com.drarerix.numb.mythic.R

class AlbumFolderLayout : FrameLayout {

    private lateinit var albumFolderMaskView:View
    lateinit var albumFolderPopupMenuViews:View
        private set

    private var isShowing = false
    /**
     * Set only after construction, so the constructor's initial hide runs with no listener to
     * notify.
     */
    private var toggleListener:AlbumFolderLayoutToggleListener?=null

    fun setToggleListener(toggle:AlbumFolderLayoutToggleListener){
        toggleListener = toggle
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr){
        FrameLayout.inflate(context, R.layout.mythic_album_folder_layout, this)

        albumFolderMaskView = findViewById(R.id.albumFolderMaskView)
        albumFolderPopupMenuViews = findViewById(R.id.albumFolderPopupMenuViews)
        // Starts collapsed so the menu and mask are gone until the first toggle.
        hide()
        albumFolderMaskView.setOnClickListener {
            hide()
        }
    }

    private fun hide(){
        albumFolderPopupMenuViews.visibility = View.GONE
        albumFolderPopupMenuViews.animation = AnimationUtils.loadAnimation(context, R.anim.mythic_dd_mask_drop_out)
        albumFolderMaskView.visibility=View.GONE
        albumFolderMaskView.animation = AnimationUtils.loadAnimation(context, R.anim.mythic_dd_mask_out)

        isShowing = false
        // Notified after isShowing changes, so a listener calling isOnShowIng sees the new state.
        toggleListener?.onToggle()
    }

    private fun show(){
        albumFolderPopupMenuViews.visibility = View.VISIBLE
        albumFolderPopupMenuViews.animation = AnimationUtils.loadAnimation(context, R.anim.mythic_dd_mask_drop_in)
        albumFolderMaskView.visibility=View.VISIBLE
        albumFolderMaskView.animation = AnimationUtils.loadAnimation(context, R.anim.mythic_dd_mask_in)

        isShowing = true
        toggleListener?.onToggle()
    }

    fun isOnShowIng():Boolean{
        return isShowing
    }

    fun toggle(){
        if (isShowing) hide()
        else show()
    }
}
