/*
 * Renders a chat row whose trimmed content is loaded as a network image into mEmj, with service
 * name, time and avatar; the adapter picks it by ServiceMsgEmjBean.onItemType(), and it registers
 * no click views.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.provider

import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgEmjBean
import com.drarerix.numb.mythic.wouns.list.ls.NBaseViewHolder
import com.drarerix.numb.mythic.wouns.list.multi.basic.NBaseItemProvider

class ServiceMsgEmjProvider: NBaseItemProvider<OnLineMsgBean, NBaseViewHolder>() {

    override fun convert(
        helper: NBaseViewHolder?,
        item: OnLineMsgBean
    ) {
        val mChatModel = item.mChatModel
        // The row's layout position is written onto the model, or 0 when there is no holder.
        mChatModel?.uiPos = helper?.layoutPosition ?: 0
        // A null model or content yields an empty string, so the loader gets "" rather than null.
        val name = (mChatModel?.content ?: "").trim()
        helper?.setImageNetUrl(R.id.mEmj, name)
            ?.setText(R.id.mServiceName, mChatModel?.serviceNick)
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")
    }

    override fun getItemViewType(): Int {
        return ServiceMsgEmjBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.mythic_july_provider_service_emj_msg_bean
    }

}
