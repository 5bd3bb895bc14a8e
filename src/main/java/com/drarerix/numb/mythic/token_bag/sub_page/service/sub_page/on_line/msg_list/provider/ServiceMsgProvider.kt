/*
 * Renders a plain-text chat row and copies its text to the clipboard when the bubble is tapped.
 * convert shows the trimmed content in mTitle with service name, time and avatar, and tags the
 * bubble with TAG plus that text. onChildClick trims the content from the model again and copies
 * it, then shows a toast using Numb's context. The tap is not debounced, so each tap copies and
 * toasts again.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.provider

import android.view.View
import com.blankj.utilcode.util.ClipboardUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgBean
import com.drarerix.numb.mythic.wouns.cus_views.bubble.BubbleLayout
import com.drarerix.numb.mythic.wouns.list.ls.NBaseViewHolder
import com.drarerix.numb.mythic.wouns.list.multi.basic.NBaseItemProvider
import com.drarerix.numb.mythic.wouns.utils.ToastView

class ServiceMsgProvider: NBaseItemProvider<OnLineMsgBean, NBaseViewHolder>() {

    init {
        // Only the bubble is registered, so it is the only view that triggers copying.
        addChildClickViewIds(R.id.mBubbleLayout)
    }

    override fun convert(
        helper: NBaseViewHolder?,
        item: OnLineMsgBean
    ) {
        val mChatModel = item.mChatModel
        mChatModel?.uiPos = helper?.layoutPosition ?: 0
        // A null model or content becomes an empty string, so the title shows blank text.
        val name = (mChatModel?.content ?: "").trim()
        helper?.setText(R.id.mTitle, name)
            ?.setText(R.id.mServiceName, mChatModel?.serviceNick)
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")
        // For content " Hi " the tag becomes "ServiceMsgProvider Hi".
        helper?.getView<BubbleLayout>(R.id.mBubbleLayout)?.tag = TAG + " " + name
    }

    override fun getItemViewType(): Int {
        return ServiceMsgBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.mythic_july_provider_service_msg_bean
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int
    ) {
        super.onChildClick(helper, view, data, position)
        when(view.id) {
            R.id.mBubbleLayout -> {
                val mChatModel = data.mChatModel
                // The copied string is rebuilt from the model at click time, not read from the
                // TextView, and matches what convert displayed.
                ClipboardUtils.copyText((mChatModel?.content ?: "").trim())
                // The toast uses Numb.getContext() rather than this provider's context.
                ToastView.toastInfo(Numb.getContext(), Numb.getContext().getString(R.string.mythic_july_copy))
            }
        }
    }

    override fun onViewAttachedToWindow(holder: NBaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Unspecified specs let the bubble measure at its natural size whenever the row is
        // attached.
        holder.getView<BubbleLayout>(R.id.mBubbleLayout).measure(0,0)
    }

    companion object {
        private const val TAG = "ServiceMsgProvider"
    }

}
