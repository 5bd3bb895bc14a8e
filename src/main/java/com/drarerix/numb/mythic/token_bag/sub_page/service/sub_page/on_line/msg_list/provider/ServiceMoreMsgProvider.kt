/*
 * Renders a chat row of the "more message" type and opens a question popup when it is tapped.
 * convert fills the title, service name, time, description and avatar from the item's mChatModel,
 * and writes the row's layout position onto that model. The adapter sends rows here when their
 * type matches ServiceMoreMsgBean.onItemType() and inflates getLayoutId for them. onChildClick
 * builds a ServiceMoreMsgPop for the model's questionId and shows it, sized to the attached
 * fragment's view or to the screen.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.provider

import android.util.Log
import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMoreMsgBean
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.pop.ServiceMoreMsgPop
import com.drarerix.numb.mythic.wouns.cus_views.bubble.BubbleLayout
import com.drarerix.numb.mythic.wouns.list.ls.NBaseViewHolder
import com.drarerix.numb.mythic.wouns.list.multi.basic.NBaseItemProvider

class ServiceMoreMsgProvider: NBaseItemProvider<OnLineMsgBean, NBaseViewHolder>() {

    init {
        // Both the text and the bubble are registered, so a tap on either reaches onChildClick; a
        // view left out of this list never does.
        addChildClickViewIds(R.id.mPopTv, R.id.mBubbleLayout)
    }

    override fun convert(
        helper: NBaseViewHolder?,
        item: OnLineMsgBean
    ) {
        val mChatModel = item.mChatModel
        // With no holder the stored position is 0.
        mChatModel?.uiPos = helper?.layoutPosition ?: 0
        var name: String? = null
        if (mChatModel != null) {
            // Only an empty-string title falls back to the trimmed content. A null title makes
            // this comparison false, so name takes the null title.
            if (mChatModel.title?.length == 0){
                name = mChatModel.content.trim()
            } else {
                name = mChatModel.title
            }
        }
        helper?.setText(R.id.mTitle, name)
            ?.setText(R.id.mServiceName, mChatModel?.serviceNick)
            ?.setText(R.id.mTime, mChatModel?.dateStr)
            ?.setText(R.id.mDes, mChatModel?.description)
            ?.setImageNetUrl(R.id.mAvatar, mChatModel?.avatarImages ?: "")
        // The tag joins TAG and the resolved name, for example "ServiceMoreMsgProvider Hello".
        helper?.getView<BubbleLayout>(R.id.mBubbleLayout)?.tag = TAG + " " + name
    }

    override fun getItemViewType(): Int {
        return ServiceMoreMsgBean.onItemType()
    }

    override fun getLayoutId(): Int {
        return R.layout.mythic_july_provider_service_more_msg_bean
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: OnLineMsgBean,
        position: Int
    ) {
        super.onChildClick(helper, view, data, position)
        when(view.id) {
            R.id.mPopTv, R.id.mBubbleLayout -> {
                Log.d(TAG, "onChildClick: ")
                // isValid rejects repeat taps on the same view inside the debounce window, so a
                // burst of taps opens one popup.
                if (DebouncingUtils.isValid(view)) {
                    val mChatModel = data.mChatModel
                    val pop = ServiceMoreMsgPop(context)
                    // The fragment view's width is used when the adapter and fragment are present;
                    // otherwise 70% of the screen width, e.g. 1080 px gives 756.
                    val showWidth = adapter?.getAttachFragment()?.requireView()?.width
                        ?: (Numb.onScreenWidth() * 0.7F).toInt()
                    val showHeight = adapter?.getAttachFragment()?.requireView()?.height
                        ?: Numb.onScreenHeight()
                    // A model or question id that is null becomes an empty string.
                    pop.questionId = mChatModel?.questionId ?: ""
                    // The height cap is the chosen height minus 42dp, e.g. 2000 px at density 3
                    // gives 2000 - 126 = 1874.
                    XPopup.Builder(context)
                        .hasStatusBar(false)
                        .hasNavigationBar(false)
                        .maxWidth(showWidth)
                        .maxHeight(showHeight - SizeUtils.dp2px(42F))
                        .asCustom(pop)
                        .show()
                }
            }
        }
    }

    override fun onViewAttachedToWindow(holder: NBaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // measure(0, 0) passes unspecified specs, so the bubble measures at its natural size each
        // time the row is attached.
        holder.getView<BubbleLayout>(R.id.mBubbleLayout).measure(0,0)
    }

    companion object {
        private const val TAG = "ServiceMoreMsgProvider"
    }

}
