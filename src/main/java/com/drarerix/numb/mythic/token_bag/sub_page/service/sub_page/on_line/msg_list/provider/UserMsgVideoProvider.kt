/*
 * Shows a user-sent video message row, with a thumbnail loaded from the content URL, and opens a
 * VideoViewPop when that thumbnail is tapped. convert binds the row and stores the layout position
 * in the model as uiPos. Taps on mVideo reach onChildClick because of the registration in init.
 * The image provider falls back to a share of the screen width, but this one opens the popup only
 * when the adapter has an attached fragment. With no fragment, a tap does nothing. The popup reads
 * the model's video field, not content.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean.UserVideoBean
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.pop.VideoViewPop
import com.drarerix.numb.mythic.wouns.list.ls.NBaseViewHolder
import com.drarerix.numb.mythic.wouns.list.multi.basic.NBaseItemProvider

class UserMsgVideoProvider : NBaseItemProvider<OnLineMsgBean, NBaseViewHolder>() {
    init {
        // Without this registration, taps on the thumbnail never reach onChildClick.
        addChildClickViewIds(R.id.mVideo)
    }

    override fun getLayoutId(): Int {
        return R.layout.mythic_july_provider_user_video
    }

    override fun getItemViewType(): Int {
        return UserVideoBean.onItemType()
    }

    override fun convert(helper: NBaseViewHolder?, item: OnLineMsgBean) {
        val chatBean = item.mChatModel
        // The model records the row it was last bound to, with 0 when the holder is null.
        chatBean?.uiPos = helper?.layoutPosition ?: 0
        helper?.setText(R.id.mTime, chatBean?.dateStr)
            ?.setText(R.id.mReadingStatus, chatBean?.isReadContent)
            ?.setImageNetUrlNor(R.id.mVideo, chatBean?.content?.trim() ?: "")
            ?.setImageNetUrl(R.id.mAvatar, chatBean?.avatarImages ?: "")
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int
    ) {
        super.onChildClick(helper, view, data, position)

        if (view.id == R.id.mVideo) {
            val fullFragment = adapter?.getAttachFragment()
            if (DebouncingUtils.isValid(view) && fullFragment != null) {
                val maxWidth = fullFragment.requireView().width
                // The full screen height is used with no margin, while the image preview subtracts
                // 40dp.
                val maxHeight = Numb.onScreenHeight()

                XPopup.Builder(context)
                    .hasStatusBar(false)
                    .hasNavigationBar(false)
                    .maxWidth(maxWidth)
                    .maxHeight(maxHeight)
                    .popupHeight(maxHeight)
                    .asCustom(VideoViewPop(context).apply {
                        // The cover and the playback path both come from the same trimmed video
                        // value. Both are empty strings when the model or video is null.
                        mVideoCoverPath = data.mChatModel?.video?.trim() ?: ""
                        mVideoPath = data.mChatModel?.video?.trim() ?: ""
                    })
                    .show()
            }

        }
    }

}
