/*
 * Shows a user-sent image message as a row in a multi-type chat list, and opens a preview popup
 * when the image is tapped. convert fills the row from the item's mChatModel and also writes the
 * row's layout position back into that model as uiPos. Taps reach onChildClick because the
 * constructor registers mImg as a child click view. onChildClick then sizes an ImgPreviewPop from
 * the attached fragment's view width or the screen size, and shows it through XPopup with the same
 * trimmed content URL that convert bound.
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
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean.UserMsgImgBean
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.pop.ImgPreviewPop
import com.drarerix.numb.mythic.wouns.list.ls.NBaseViewHolder
import com.drarerix.numb.mythic.wouns.list.multi.basic.NBaseItemProvider

class UserMsgImgProvider : NBaseItemProvider<OnLineMsgBean, NBaseViewHolder>() {
    init {
        // If mImg is not registered here, the adapter never delivers taps on the image to
        // onChildClick.
        addChildClickViewIds(R.id.mImg)
    }

    override fun getLayoutId(): Int {
        return R.layout.mythic_july_provider_user_msg_img
    }

    override fun getItemViewType(): Int {
        return UserMsgImgBean.onItemType()
    }

    override fun convert(helper: NBaseViewHolder?, item: OnLineMsgBean) {
        val chatBean = item.mChatModel
        // uiPos is written again on every bind, so a model always holds the row it was last drawn
        // in. It falls back to 0 when the holder is null.
        chatBean?.uiPos = helper?.layoutPosition ?: 0
        // For this item type, content holds the image URL. It is trimmed, and it becomes an empty
        // string when the model or content is null.
        helper?.setText(R.id.mTime, chatBean?.dateStr)
            ?.setText(R.id.mReadingStatus, chatBean?.isReadContent)
            ?.setImageNetUrlNor(R.id.mImg, chatBean?.content?.trim() ?: "")
            ?.setImageNetUrl(R.id.mAvatar, chatBean?.avatarImages ?: "")


    }


    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int
    ) {
        super.onChildClick(helper, view, data, position)

        // DebouncingUtils.isValid rejects repeat taps on the same view inside its debounce window,
        // so a quick double tap opens only one popup.
        if (view.id == R.id.mImg && DebouncingUtils.isValid(view)) {

            val chatBean = data.mChatModel

            val maxWidth: Int
            val fullFragment = adapter?.getAttachFragment()

            // Without an attached fragment the preview is limited to 70% of the screen width
            maxWidth = if (fullFragment != null) {
                // requireView throws IllegalStateException if the fragment's view has not been
                // created yet.
                fullFragment.requireView().width
            } else {
                (Numb.onScreenWidth() * 0.7f).toInt()


            }
            // 40dp is kept free of the screen height. For example, a 2400px screen at density 3
            // gives 2400 - 120 = 2280px.
            val maxHeight = Numb.onScreenHeight() - SizeUtils.dp2px(40f)

            // popupHeight is set to the same value as maxHeight, which fixes the popup at that
            // height instead of letting it wrap its content.
            XPopup.Builder(context)
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .maxWidth(maxWidth)
                .maxHeight(maxHeight)
                .popupHeight(maxHeight)
                .asCustom(ImgPreviewPop(context).apply {
                    // This uses the same trimmed content URL as convert, so the preview shows the
                    // image already in the row.
                    imgUrl = chatBean?.content?.trim() ?: ""
                })
                .show()


        }

    }
}
