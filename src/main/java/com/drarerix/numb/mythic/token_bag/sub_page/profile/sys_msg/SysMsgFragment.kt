/*
 * Shows a paged list of system messages in a list fragment whose base class handles rows and the
 * empty and error views. onNetRequest posts the current page index to /systemMessageList. On
 * success it shows the content and passes the parsed list to loadListDate. On failure or cancel it
 * puts error text in the loading view. convertItem fills each row from one SysMsgBean, and tapping
 * the fixed header's toolbar pops the fragment.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.profile.sys_msg

import android.os.Bundle
import android.widget.TextView

import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.wouns.list.ls.NBaseViewHolder
import com.drarerix.numb.mythic.wouns.ui.fragment.SimpleListFragment

class SysMsgFragment : SimpleListFragment<SysMsgBean>() {

    override fun convertItem(holder: NBaseViewHolder?, item: SysMsgBean) {
        // Binds the avatar URL, title, date and content to their view ids in the item layout;
        // nothing is bound when holder is null.
        holder?.setImageNetUrl(R.id.mAvatar, item.avatarImages)
            ?.setText(R.id.mTitle, item.title)
            ?.setText(R.id.mDate, item.date)
            ?.setText(R.id.mDes, item.content)
    }

    override fun getItemLayout(): Int = R.layout.mythic_sys_msg_fragment_item
    override fun getListEmptyViewLayout(): Int = R.layout.mythic_sys_msg_fragment_empty_view

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        // Adds the fixed header before the toolbar lookup below, which searches headerFixed for
        // mToolbar.
        addFixedHeader(R.layout.mythic_sys_msg_fragment_header)
        addBagLayout(R.layout.mythic_cs_bg_layout)

        // If the header or its toolbar view is missing, no click listener is set and the fragment
        // cannot be popped from here.
        headerFixed?.findViewById<TextView>(R.id.mToolbar)?.setOnClickListener {
            pop()
        }
    }


    override fun onNetRequest() {
        // pageIndex is sent as the page parameter, so each request fetches whichever page the base
        // class has reached.
        post("/systemMessageList")
            .addParam("page", pageIndex)
            .
            asyncObj (ModulesClazz(SysMsgBeanFrame::class.java)) {
                success {
                    mLoading?.showContent()
                    loadListDate(it.list)
                }
                failure {
                    // Failure shows the message text from the failure result, while cancel shows
                    // the local not-network string instead.
                    mLoading?.mErrorText = it.msg
                    mLoading?.showError()
                }
                cancel {
                    val msg = Numb.context.getString(R.string.mythic_str_not_network)
                    mLoading?.mErrorText = msg
                    mLoading?.showError()
                }
            }
    }

    /**
     * Reuses the tip text view in the empty-view layout to show the no-messages text.
     */
    override fun preEmptyView() {
        listEmptyView?.findViewById<TextView>(R.id.mTipTv)?.apply {
            setText(Numb.context.getText(R.string.mythic_july_no_msg))
        }
    }

    /**
     * Writes into the same tip view as preEmptyView, but ignores message and always shows the
     * not-network text.
     */
    override fun preFailedView(message: String?) {
        listEmptyView?.findViewById<TextView>(R.id.mTipTv)?.apply {
            setText(Numb.context.getText(R.string.mythic_str_not_network))
        }
    }
    companion object {
        /**
         * Creates the fragment with an empty argument bundle.
         */
        fun newInstance(): SysMsgFragment {
            val args = Bundle()
            val fragment = SysMsgFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
