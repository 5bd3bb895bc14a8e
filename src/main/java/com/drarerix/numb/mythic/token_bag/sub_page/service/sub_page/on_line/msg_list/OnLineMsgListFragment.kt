/*
 * Shows an online customer-service chat as a multi-type message list whose data comes from a
 * DataRepository that reports back through the DataRepositoryCallback methods. In onInitView the
 * fragment sets up a pinned copy of a header above the list and a scrolling copy inside the
 * adapter, installs touch and scroll listeners, then registers itself with the repository.
 * onNetRequest shows cached messages first and then polls the service, or fetches history when the
 * cache is empty. Incoming batches arrive in one of three ways: chatList for a full load,
 * chatFormer for older messages put at the top, and chatListLooper for newer messages added at the
 * bottom. The host passes the work id, the helpers and the height listener through setters that
 * store them on the repository.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SizeUtils
import com.effective.android.panel.PanelSwitchHelper
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.bean.ChatAddBean
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.bean.OnLineBean
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMoreMsgProvider
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgEmjProvider
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgImgProvider
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgProvider
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.provider.ServiceMsgVideoProvider
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgImgProvider
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgProvider
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.provider.UserMsgVideoProvider
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.util.DataRepository
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.util.DataRepositoryCallback
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.util.OnLineMsgListTouchListener
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.util.ServiceWorkOrderChatInfo
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.util.UnfilledHeight
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.view.OnLineMsgListHeaderTwo
import com.drarerix.numb.mythic.wouns.list.ls.NBaseViewHolder
import com.drarerix.numb.mythic.wouns.list.multi.basic.NBaseItemProvider
import com.drarerix.numb.mythic.wouns.ui.fragment.MultiListFragment

/**
 * The list holds OnLineMsgBean rows, and each row is drawn by one of the providers returned from
 * listItemProviderList.
 */
class OnLineMsgListFragment : MultiListFragment<OnLineMsgBean, NBaseItemProvider<OnLineMsgBean, NBaseViewHolder>>(),
    DataRepositoryCallback {


    companion object {

        private const val TAG = "OnLineMsgListFragment"


        /**
         * The argument Bundle is always empty, so the fragment depends on setters rather than
         * arguments for its input.
         */
        fun newInstance(): OnLineMsgListFragment {
            val args = Bundle()
            val fragment = OnLineMsgListFragment()
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * This repository belongs to this fragment alone. It also receives the current list in
     * onDestroy.
     */
    private val mRepository: DataRepository = DataRepository()


    /**
     * This header is added to the adapter, so it scrolls away with the list. exChanged passes its
     * state to the pinned copy, or takes state back from it.
     */
    private var mHeaderScrollTwo: OnLineMsgListHeaderTwo? = null


    /**
     * This pinned copy is added to mContent above the list in onInitView and stays in place while
     * the list scrolls.
     */
    private var mHeaderFixTwo: OnLineMsgListHeaderTwo? = null

    /**
     * Estimates the scroll offset as the first visible position times that child's height, minus
     * the child's top. Example: position 0, height 300, top -250 gives 250. With contentFraHeight
     * 60 the limit is 240, so the pinned header takes over the state.
     */
    private fun exChanged() {
        val linearLayout = mRecyclerView?.layoutManager as LinearLayoutManager
        val firstVisiblePosition = linearLayout.findFirstVisibleItemPosition()
        val firstVisibleChildView = linearLayout.findViewByPosition(firstVisiblePosition)
        val itemHeight = firstVisibleChildView?.height ?: 0
        val firstVisibleChildViewTop = firstVisibleChildView?.top ?: 0
        val itemPosition = firstVisiblePosition * itemHeight
        val position = itemPosition - firstVisibleChildViewTop
        if (position >= itemHeight - (mHeaderScrollTwo?.contentFraHeight() ?: 0)) {
            mHeaderFixTwo?.upDataState(mHeaderScrollTwo)
        } else {
            mHeaderScrollTwo?.upDataState(mHeaderFixTwo)
        }
    }

    /**
     * The repository turns the raw beans into list rows. The rows are added at the end and the
     * list jumps to the newest message.
     */
    fun addChatModel(ls: MutableList<ChatAddBean>) {
        mAdapter?.addData(mRepository.addChatLs(ls))
        scrollToBottom()
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        mHeaderScrollTwo = OnLineMsgListHeaderTwo(_mActivity)
        mAdapter?.addHeaderView(mHeaderScrollTwo as View)
    }

    /**
     * Older messages are inserted at index 0. The view then jumps to the row that used to be
     * first: 10 new rows plus 1 header gives position 11. It then moves up 32dp so part of the
     * newly loaded history shows.
     */
    override fun chatFormer(ls: List<OnLineMsgBean>) {
        if (mData.isEmpty()) {
            chatList(ls)
        } else {
            mAdapter?.addData(0, ls)
            val index = mAdapter?.headerLayoutCount ?: 0
            val position = ls.size + index
            mRecyclerView?.scrollToPosition(position)
            mRecyclerView?.smoothScrollBy(0, -SizeUtils.dp2px(32f))
        }
        onEndUp()
    }

    /**
     * An empty batch skips loadListDate but still calls onEndUp. Both paths scroll to the bottom.
     */
    override fun chatList(ls: List<OnLineMsgBean>) {
        Log.d(TAG, "chatList: $ls")
        if (ls.isNotEmpty()) {
            loadListDate(ls)
        } else {
            onEndUp()
        }
        scrollToBottom()
    }

    /**
     * The bottom check runs before addData because the new rows would make the list scrollable
     * again. The list only follows new messages when the user is already at the end. A null
     * RecyclerView counts as not at the bottom.
     */
    override fun chatListLooper(ls: List<OnLineMsgBean>) {
        if (mData.isEmpty()) {
            chatList(ls)
        } else {
            var isNeedScroll = false
            if (mRecyclerView?.canScrollVertically(1)?.not() ?: false) {
                isNeedScroll = true
            }
            mAdapter?.addData(ls)
            if (isNeedScroll) {
                scrollToBottom()
            }
        }

    }

    fun getChatInfo(): OnLineBean? {
        return mRepository.info
    }

    /**
     * Rows without a chat model are skipped. The result keeps list order and holds only models
     * with both isOnUserId and isUnRead set.
     */
    override fun getChatListUnRead(): MutableList<ChatListBean> {
        val ls = mutableListOf<ChatListBean>()
        for (item in mData) {
            val mChatModel = item.mChatModel ?: continue
            if (mChatModel.isOnUserId && mChatModel.isUnRead) {
                ls.add(mChatModel)
            }
        }
        return ls
    }

    /**
     * Returns null when the list is empty or when the first row has no chat model.
     */
    override fun getFirstChat(): ChatListBean? {
        if (mData.isEmpty()) {
            return null
        }
        return mData.first().mChatModel
    }

    /**
     * Returns null when the list is empty or when the last row has no chat model.
     */
    override fun getLastChat(): ChatListBean? {
        if (mData.isEmpty()) {
            return null
        }
        return mData.last().mChatModel
    }

    /**
     * Delegates to the repository, which holds the ServiceWorkOrderChatInfo set by the host.
     */
    fun getServiceWorkOrderChatInfo() {
        mRepository.getServiceWorkOrderChatInfo()
    }

    /**
     * Each call builds new provider instances, and each provider handles one message kind.
     */
    override fun listItemProviderList(): MutableList<NBaseItemProvider<OnLineMsgBean, NBaseViewHolder>> {
        val ls = mutableListOf(
            UserMsgProvider(),
            UserMsgImgProvider(),
            ServiceMsgProvider(),
            ServiceMoreMsgProvider(),
            ServiceMsgImgProvider(),
            UserMsgVideoProvider(),
            ServiceMsgVideoProvider(),
            ServiceMsgEmjProvider()
        )
        return ls
    }

    /**
     * Turns off the divider and bottom load-more and keeps pull-to-refresh on. Refreshing fetches
     * history from the service instead of paging.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        isAddDividerItemDecoration = false
        isEnableLoadMore = false
        isAlwaysRefresh = true
    }

    /**
     * The repository gets the current rows before the base teardown. After that, the height
     * listener and panel helper are cleared so the fragment drops its references to them.
     */
    override fun onDestroy() {
        mRepository.onDestroy(mData)
        super.onDestroy()
        setOnUnfilledHeight(null)
        mHelper = null
    }

    /**
     * The pinned header sits in mContent. Padding is 16dp on the left, top and right and 0 at the
     * bottom, and clipToPadding false lets rows scroll through the padding.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.setProgressBackgroundColorSchemeResource(R.color.mythic_cs_line_third)
        mSwipeRefreshLayout?.setColorSchemeResources(
            R.color.mythic_cs_line,
            R.color.mythic_cs_line,
            R.color.mythic_cs_line
        )
        mSwipeRefreshLayout?.elevation = 0f
        Log.d(TAG, "onInitView: ")
        mHeaderFixTwo = OnLineMsgListHeaderTwo(_mActivity)
        mHeaderFixTwo?.onFixed()
        mContent?.addView(mHeaderFixTwo)
        mContent?.visibility = View.VISIBLE
        // list content
        mRecyclerView?.setPadding(
            SizeUtils.dp2px(16f),
            SizeUtils.dp2px(16f),
            SizeUtils.dp2px(16f),
            0
        )
        mRecyclerView?.clipToPadding = false
        // 取消 边缘效果
        mRecyclerView?.overScrollMode = View.OVER_SCROLL_NEVER
        // The listener receives mHelper as it is at this moment, so the helper has to be set
        // before the view is set up.
        mRecyclerView?.addOnItemTouchListener(OnLineMsgListTouchListener(mHelper))
        mAdapter?.setOnItemChildClickListener(null)

        // After each scroll, the listener switches header state and reports the empty space below
        // the last child. Example: height 1000, no bottom padding and a last bottom of 700 give
        // 300. The value is negative when the content overflows.
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                exChanged()
                val manager = recyclerView.layoutManager
                if (manager is LinearLayoutManager) {
                    if (recyclerView.childCount > 0) {
                        val lastPosition = recyclerView.childCount - 1
                        val bottom = recyclerView.getChildAt(lastPosition).bottom
                        val paddingBottom = recyclerView.height - recyclerView.paddingBottom
                        val emptyHeight = paddingBottom - bottom
                        mRepository.mUnfilledHeight?.setUnfilledHeight(emptyHeight)
                    }

                }
            }

        })
        // The repository is wired up last, then onUpData fills both headers if chat info is
        // already present.
        mRepository.withFragment(this)
        mRepository.setRepositoryCallback(this)
        onUpData()
    }


    /**
     * Cached messages are shown first and the service is polled for new ones. An empty cache leads
     * to a quiet history request. An exception thrown by the cache call also falls back to that
     * history request.
     */
    override fun onNetRequest() {
        Log.d(TAG, "onNetRequest: ")
        try {
            mRepository.getCacheFromLocal {
                if (it.isNotEmpty()) {
                    chatList(it)
                    mRepository.chatLsLooperFromService()
                } else {
                    mRepository.getHistoryFromService(showToast = false)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            mRepository.getHistoryFromService(showToast = false)
        }
    }

    /**
     * Resets paging to the first page and keeps load-more off before asking the service for
     * history again.
     */
    override fun onRefresh() {
        // showToast = true marks a refresh request, unlike the initial load.
        mFirstRequest = false
        // 设置是否可以通过点击 "加载更多"按钮来加载更多
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        pageIndex = mPrimaryPageIndex
        onRefreshNetRequest()
    }

    private fun onRefreshNetRequest() {
        // refresh history chat
        mRepository.getHistoryFromService(showToast = true)
    }

    /**
     * Does nothing until the repository has chat info. Otherwise both header copies get the same
     * model so they match.
     */
    fun onUpData() {
        val model = mRepository.info ?: return
        mHeaderScrollTwo?.upData(model)
        mHeaderFixTwo?.upData(model)
    }

    /**
     * Keys are matched against each row's chatId and values become the read content. Every map
     * entry scans the whole list. The redraw uses the model's uiPos, or 0 when it is missing.
     */
    override fun refreshReadList(map: Map<String, String>) {
        for ((key, value) in map) {
            for (item in mData) {
                val mChatModel = item.mChatModel
                if (key == (mChatModel?.chatId ?: "")) {
                    mChatModel?.setRead("1")
                    mChatModel?.setReadContent(value)
                    mAdapter?.notifyItemChanged(mChatModel?.uiPos ?: 0)
                }
            }
        }


    }

    /**
     * The last adapter position counts header rows: 5 messages plus 1 header scrolls to position
     * 5. Nothing happens when the count is 0 or the manager is not linear.
     */
    fun scrollToBottom() {
        val manager = mRecyclerView?.layoutManager
        if (manager is LinearLayoutManager) {
            val index = mAdapter?.headerLayoutCount ?: 0
            val size = mData.size + index
            if (size > 0) {
                manager.scrollToPosition(size - 1)
            }
        }
    }

    /**
     * Set by the host and read once, when the touch listener is built in onInitView. It is cleared
     * in onDestroy.
     */
    var mHelper: PanelSwitchHelper? = null

    /**
     * Stored on the repository, whose scroll-driven unfilled-height values go to this listener.
     * onDestroy passes null.
     */
    fun setOnUnfilledHeight(mUnfilledHeight: UnfilledHeight?) {
        mRepository.mUnfilledHeight = mUnfilledHeight
    }

    /**
     * Only stored here. getServiceWorkOrderChatInfo asks the repository to use it.
     */
    fun setServiceWorkOrderChatInfo(mServiceWorkOrderChatInfo: ServiceWorkOrderChatInfo?) {
        mRepository.mServiceWorkOrderChatInfo = mServiceWorkOrderChatInfo
    }

    /**
     * Stored on the repository for its requests.
     */
    fun setWorkId(workId: String) {
        mRepository.workId = workId
    }

}
