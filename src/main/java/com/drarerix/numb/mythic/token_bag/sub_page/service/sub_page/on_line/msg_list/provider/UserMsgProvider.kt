/*
 * Binds a user-sent text message into a chat bubble row: the text, time, read status and avatar.
 * Each bind also stamps the bubble's tag with the current content. Each time the row is attached
 * to the window, the bubble is measured again.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.provider

import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean.UserMsgBean
import com.drarerix.numb.mythic.wouns.cus_views.bubble.BubbleLayout
import com.drarerix.numb.mythic.wouns.list.ls.NBaseViewHolder
import com.drarerix.numb.mythic.wouns.list.multi.basic.NBaseItemProvider

class UserMsgProvider : NBaseItemProvider<OnLineMsgBean, NBaseViewHolder>() {

    override fun getLayoutId(): Int {
        return R.layout.mythic_july_provider_user_msg
    }

    override fun getItemViewType(): Int {
        return UserMsgBean.onItemType()
    }

    override fun convert(helper: NBaseViewHolder?, item: OnLineMsgBean) {
        val chatBean = item.mChatModel
        // The holder's layout position is stored in the model on each bind, with 0 when the holder
        // is null.
        chatBean?.uiPos = helper?.layoutPosition ?: 0
        val contentStr = chatBean?.content?.trim() ?: ""

        helper?.setText(R.id.mTitle, contentStr)
            ?.setText(R.id.mTime, chatBean?.dateStr)
            ?.setText(R.id.mReadingStatus, chatBean?.isReadContent)
            ?.setImageNetUrl(R.id.mAvatar, chatBean?.avatarImages ?: "")

        helper?.getView<BubbleLayout>(R.id.mBubbleLayout)?.apply {
            // The tag is set again on every bind, so a recycled bubble always carries the text of
            // the message it now shows.
            tag = "UserMsgProvider $contentStr"
        }
    }

    override fun onViewAttachedToWindow(holder: NBaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.getView<BubbleLayout>(R.id.mBubbleLayout).apply {

            // The spec 0 is MeasureSpec.UNSPECIFIED with size 0 for both width and height. This
            // lets the bubble measure to the natural size of its content.
            measure(0, 0)

        }
    }

}
