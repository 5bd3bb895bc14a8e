/*
 * Bottom popup that shows one image loaded from a URL, with a button that closes it. On dismiss it
 * hides the system UI again, but only when the host is an AppCompatActivity.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.pop

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.lxj.xpopup.core.BottomPopupView
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.wouns.utils.hideSysUI
import com.drarerix.numb.mythic.wouns.utils.netUrl

@SuppressLint("ViewConstructor")
class ImgPreviewPop(context: Context) : BottomPopupView(context), View.OnClickListener {
    override fun onDismiss() {
        super.onDismiss()
        (activity as? AppCompatActivity)?.hideSysUI()
    }
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mClose -> {
                dismiss()
            }
        }
    }

    /**
     * The image is loaded from this URL once, in onCreate, so it must be set before the popup is
     * shown; changing it later does not reload the image.
     */
    var imgUrl: String = ""

    override fun getImplLayoutId(): Int {
        return R.layout.mythic_july_img_preview_pop
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.mClose).setOnClickListener(this)
        findViewById<ImageView>(R.id.mPhotoView).netUrl(imgUrl)
    }
}
