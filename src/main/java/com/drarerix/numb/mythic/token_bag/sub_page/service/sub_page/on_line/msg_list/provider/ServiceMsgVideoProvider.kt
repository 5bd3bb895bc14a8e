/*
 * Renders a video chat row and plays the video in a popup when it is tapped. convert loads the
 * trimmed content into mVideo as an image through setImageNetUrlNor, along with service name, time
 * and avatar. onChildClick instead reads the model's video field for both the cover and the
 * playback path. The popup opens only when the tap passes debouncing and the adapter has an
 * attached fragment, so with no fragment the tap does nothing.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgVideoBean
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.pop.VideoViewPop
import com.drarerix.numb.mythic.wouns.list.ls.NBaseViewHolder
import com.drarerix.numb.mythic.wouns.list.multi.basic.NBaseItemProvider

class ServiceMsgVideoProvider: NBaseItemProvider<OnLineMsgBean, NBaseViewHolder>() {

    init {
        // Only mVideo is registered, so it is the one tap target on this row.
        addChildClickViewIds(R.id.mVideo)
    }

    override fun convert(
        helper: NBaseViewHolder?,
        item: OnLineMsgBean
    ) {
        val mChatModel = item.mChatModel
        // The position falls back to 0 when no holder is given.
        mChatModel?.uiPos = helper?.layoutPosition ?: 0
        helper?.setText(R.id.mServiceName, mChatModel?.serviceNick)
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setImageNetUrlNor(R.id.mVideo, (mChatModel?.content ?: "").trim())
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")
    }

    override fun getItemViewType(): Int {
        return ServiceMsgVideoBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.mythic_july_provider_service_video_bean
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int
    ) {
        super.onChildClick(helper, view, data, position)
        when(view.id) {
            R.id.mVideo -> {
                // The fragment is looked up once here and reused for the width below.
                val fragment = adapter?.getAttachFragment()
                // Both checks must hold; because of &&, when debouncing rejects the tap the
                // fragment check is never reached.
                if (DebouncingUtils.isValid(view) && fragment != null) {
                    val width = fragment.requireView().width
                    // Height is the full screen height with no dp margin.
                    val height = Numb.onScreenHeight()
                    val pop = VideoViewPop(context)
                    val mChatModel = data.mChatModel
                    // Cover and playback path come from the video field, not from the content used
                    // for the row's image.
                    pop.mVideoCoverPath = (mChatModel?.video ?: "").trim()
                    pop.mVideoPath = (mChatModel?.video ?: "").trim()
                    // maxHeight and popupHeight share the full screen height, so the player popup
                    // is set to that height.
                    XPopup.Builder(context)
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .maxWidth(width)
                        .maxHeight(height)
                        .popupHeight(height)
                        .asCustom(pop)
                        .show()
                }
            }
        }
    }

}
