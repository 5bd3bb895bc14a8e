/*
 * Renders a chat row whose content is an image address and opens a preview popup when the image is
 * tapped. convert loads the trimmed content into mImg through setImageNetUrlNor and the avatar
 * through setImageNetUrl, and records the row position on the model. onChildClick trims the same
 * content again and uses it as the preview URL, so the row and the preview load the same address.
 * The preview width follows the attached fragment and its height follows the screen.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgImgBean
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.pop.ImgPreviewPop
import com.drarerix.numb.mythic.wouns.list.ls.NBaseViewHolder
import com.drarerix.numb.mythic.wouns.list.multi.basic.NBaseItemProvider

class ServiceMsgImgProvider: NBaseItemProvider<OnLineMsgBean, NBaseViewHolder>() {

    init {
        // Only mImg is registered, so taps on the avatar or text never reach onChildClick.
        addChildClickViewIds(R.id.mImg)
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
            ?.setImageNetUrlNor(R.id.mImg, (mChatModel?.content ?: "").trim())
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")
    }

    override fun getItemViewType(): Int {
        return ServiceMsgImgBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.mythic_july_provider_service_img_msg_bean
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int
    ) {
        super.onChildClick(helper, view, data, position)
        when(view.id) {
            R.id.mImg -> {
                // Debouncing keeps a quick double tap from stacking two previews.
                if (DebouncingUtils.isValid(view)) {
                    val mChatModel = data.mChatModel
                    val tagImgPreviewPop = ImgPreviewPop(context)
                    tagImgPreviewPop.imgUrl = (mChatModel?.content ?: "").trim()
                    // The fragment view's width is used when it can be found; otherwise 70% of the
                    // screen width, e.g. 1080 px gives 756.
                    val showWidth = adapter?.getAttachFragment()?.requireView()?.width
                        ?: (Numb.onScreenWidth() * 0.7F).toInt()
                    // Height always comes from the screen here, never the fragment, less 40dp;
                    // e.g. 2000 px at density 3 gives 1880.
                    val showHeight = Numb.onScreenHeight() - SizeUtils.dp2px(40F)
                    // The same value is used for maxHeight and popupHeight, so the preview is both
                    // capped at and set to that height.
                    XPopup.Builder(context)
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .maxWidth(showWidth)
                        .maxHeight(showHeight)
                        .popupHeight(showHeight)
                        .asCustom(tagImgPreviewPop)
                        .show()
                }
            }
        }
    }


}
