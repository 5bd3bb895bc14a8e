/*
 * Shows the user's work-order history as a paged list loaded from "/serviceWorkOrderList", ten
 * rows per request. onInitView sets up the views, the row adapter and the refresh callbacks, then
 * starts the first load. Pull-to-refresh, load-more, the error retry, a sent issue and the
 * To_Refresh event all set pageIndex and then call getWorkOrderList. When a response arrives,
 * pageIndex is read again to decide whether rows replace or extend the list and which refresh
 * animation to end. Tapping a row opens OnLineFragment for that row's work_id, and the hand-over
 * button opens MyIssueSendFragment.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.my_issue_history

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.blankj.utilcode.util.DebouncingUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.token_bag.sub_page.charge.view.SevenPlayLoadingView
import com.drarerix.numb.mythic.token_bag.sub_page.charge.view.SevenPlaySinaRefreshView
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.my_issue_history.bean.MyHistoryBean
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.my_issue_history.bean.MyHistoryListBean
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.OnLineFragment
import com.drarerix.numb.mythic.wouns.cus_views.statelayout.StateLayout
import com.drarerix.numb.mythic.wouns.ui.fragment.NBaseFragment
import com.drarerix.numb.mythic.wouns.utils.EventNotify
import com.drarerix.numb.mythic.wouns.utils.listview_adapter.CommonListviewAdapter
import com.drarerix.numb.mythic.wouns.utils.listview_adapter.ListviewViewHolder
import java.util.ArrayList
import java.util.regex.Pattern

class MyHistoryFragment: NBaseFragment(), View.OnClickListener {

    companion object {
        /**
         * First page number sent to the server; isFirstPage compares pageIndex against it.
         */
        const val pageIndexPri = 1
        /**
         * The title travels in the arguments under "mTitle" and is read back in onCreate, so it
         * survives fragment re-creation.
         */
        fun newInstance(mTitle: String): MyHistoryFragment {
            val fragment = MyHistoryFragment()
            fragment.arguments = bundleOf(
                    "mTitle" to mTitle
            )
            return fragment
        }
    }
    private var mTitle = ""

    private var mListView: ListView?= null
    private var mListViewAdapter: CommonListviewAdapter<MyHistoryBean>?= null
    private var mLoading: StateLayout?= null

    private var refreshLayout: TwinklingRefreshLayout?= null

    /**
     * Current page, reset to pageIndexPri by refresh and first load, raised by one for each
     * load-more.
     */
    private var pageIndex = pageIndexPri

    private fun doLoadMore() {
        // The page is raised before the request; if that page fails, load-more is switched off and
        // only a refresh starts paging again from page 1.
        pageIndex++
        getWorkOrderList()
    }

    private fun doRefresh() {
        pageIndex = pageIndexPri
        getWorkOrderList()
    }

    override fun getLayoutId(): Int {
        return R.layout.mythic_my_history_fragment
    }

    private fun enterMsg(item: MyHistoryBean? , view: View) {
        // The per-view debounce drops quick repeat taps, so one tap opens one screen; a null item
        // passes an empty work id.
        if (DebouncingUtils.isValid(view)) {
            start(OnLineFragment.newInstance(mTitle, item?.work_id ?: ""))
        }
    }

    /**
     * Success goes to handingList. Failure and cancel differ only in their error text: on the
     * first page they show the StateLayout error, whose retry runs onFirstLoading; on later pages
     * they only stop the footer and turn off load-more, which leaves the rows already shown.
     */
    private fun getWorkOrderList() {
        "/serviceWorkOrderList".post()
                .addParam("pagesize", 10)
                .addParam("page", pageIndex)
                .asyncObj(clazz = ModulesClazz<MyHistoryListBean>(MyHistoryListBean::class.java))  {
                    success { handingList(it) }
                    failure {
                        if (isFirstPage()) {
                            mLoading?.setErrorText(it.msg)
                            mLoading?.showError()
                            refreshLayout?.finishRefreshing()
                        } else {
                            refreshLayout?.finishLoadmore()
                            refreshLayout?.isEnableLoadmore = false
                        }
                    }
                    cancel {
                        if (isFirstPage()) {
                            // Cancel shows the fixed no-network string, while failure shows the
                            // server's message.
                            mLoading?.setErrorTextEx(Numb.getContext().getString(R.string.mythic_str_not_network))
                            mLoading?.showError()
                            refreshLayout?.finishRefreshing()
                        } else {
                            refreshLayout?.finishLoadmore()
                            refreshLayout?.isEnableLoadmore = false
                        }
                    }
                }
    }



    private fun handingList(it: MyHistoryListBean?) {
        // A null or empty list counts as the end of the data and goes to onEmpty.
        if (it?.list == null || it.list.isEmpty()) onEmpty() else {
            mLoading?.showContent()
            onDataFill(it)
            // On the first page this turns back on the gestures that onFirstLoading switched off.
            if (isFirstPage()) {
                refreshLayout?.finishRefreshing()
                refreshLayout?.isEnableLoadmore = true
                refreshLayout?.isEnableRefresh = true
            } else refreshLayout?.finishLoadmore()
        }
    }

    private fun isFirstPage(): Boolean {
        return pageIndex == pageIndexPri
    }

    private fun onDataFill(it: MyHistoryListBean?) {
        // Example: with pageIndex 1 the adapter holds only the new rows; with pageIndex 3 the rows
        // are appended after those of pages 1 and 2.
        if (isFirstPage()) mListViewAdapter?.replace(it?.list ?: emptyList())
        else mListViewAdapter?.addAll(it?.list ?: emptyList())
    }

    private fun onEmpty() {
        // Both cases switch off load-more, so no request goes past the last page, and keep
        // pull-to-refresh on so the list can start over.
        if (isFirstPage()) {
            mLoading?.setNoBackground(true)
            mLoading?.showEmpty()
            refreshLayout?.finishRefreshing()
            refreshLayout?.isEnableLoadmore = false
            refreshLayout?.isEnableRefresh = true
        } else {
            refreshLayout?.finishLoadmore()
            refreshLayout?.isEnableRefresh = true
            refreshLayout?.isEnableLoadmore = false
        }
    }

    /**
     * Both gestures stay off while the full-screen loading state is shown, so a second request
     * cannot start; a non-empty or empty response turns refresh back on.
     */
    private fun onFirstLoading() {
        mLoading?.showLoading()
        pageIndex = pageIndexPri
        refreshLayout?.isEnableLoadmore = false
        refreshLayout?.isEnableRefresh = false
        getWorkOrderList()
    }

    // Strips all whitespace, tabs and line breaks from the text
    internal fun replaceBlank(str: String?): String {
        var result: String?
        if (str == null) result =  ""
        else {
            // Example: "a b\n c" becomes "abc", so a multi-line description shows as one run of
            // text; null gives "".
            val p = Pattern.compile("\\s*|\t|\r|\n")
            val m = p.matcher(str)
            result = m.replaceAll("")
        }
        return result
    }

    /**
     * A null view has no id, so neither branch runs.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> pop()
            R.id.history_hand_over -> {
                if (DebouncingUtils.isValid(v)) {
                    val fragment = MyIssueSendFragment.newInstance(mTitle)
                    // After an issue is sent, the list is loaded again from the first page.
                    fragment.onNotify = {
                        doRefresh()
                    }
                    start(fragment)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments the title stays empty.
        mTitle = arguments?.getString("mTitle", "") ?: ""
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        refreshLayout = view.findViewById(R.id.refreshLayout)
        mLoading = view.findViewById(R.id.mLoading)
        mListView = view.findViewById(R.id.mListView)
        mLoading?.setNoBackground(true)
        mLoading?.setMRetryAction { onFirstLoading() }
        // The adapter starts with an empty list, which onDataFill fills from each response.
        mListViewAdapter = object : CommonListviewAdapter<MyHistoryBean>(
                _mActivity,
                R.layout.mythic_my_history_fragment_item_list,
                ArrayList()
        ){
            override fun convert(viewHolder: ListviewViewHolder?, item: MyHistoryBean?, position: Int) {
                // The unread badge is shown only when onReadNum is non-empty. The last image
                // argument is chosen by state: the "true" icon for state_handed, otherwise the
                // "false" icon.
                viewHolder
                        ?.setText(R.id.orderNumTv, item?.orderNum?.trim()?.toString())
                        ?.setText(R.id.dateTv, item?.date)
                        ?.setText(R.id.descriptionTv, replaceBlank(item?.description))
                        ?.setText(R.id.stateName, item?.stateName)
                        ?.setText(R.id.unReading, item?.onReadNum())
                        ?.setVisible(R.id.unReading, item?.onReadNum()?.isNullOrEmpty() == false)
                        ?.setImageByUrl(R.id.mUserAvatar, item?.avatarImages ?: "",
                        if (item?.state == MyHistoryBean.state_handed) R.mipmap.mythic_july_service_icon_true
                        else R.mipmap.mythic_july_service_icon_false
                        )
            }
        }
        mListView?.adapter = mListViewAdapter
        // The tapped position selects the bean, and the item view is passed on for the debounce
        // check.
        mListView?.onItemClickListener = AdapterView.OnItemClickListener { _, itemView, position, _ ->
            val bean = mListViewAdapter?.getItem(position)
            enterMsg(bean, itemView)
        }

        mLoading?.setNoBackground(true)
        mLoading?.setMRetryAction { onFirstLoading() }
        view.findViewById<TextView>(R.id.mNavBack)?.text = mTitle

        intArrayOf(
                R.id.mNavBack,
                R.id.history_hand_over
        ).forEach { view.findViewById<View>(it).setOnClickListener(this) }

        // Any "To_Refresh" event on EventNotify reloads the list from the first page for this
        // fragment's lifecycle.
        EventNotify.getInstance().with(MyHistoryListBean.To_Refresh).observerSticky(this, true) {
            doRefresh()
        }

        // Custom header and footer views draw the pull-to-refresh and load-more indicators.
        refreshLayout?.setHeaderView(SevenPlaySinaRefreshView(_mActivity))
        refreshLayout?.setBottomView(SevenPlayLoadingView(_mActivity))
        // Each gesture calls the base adapter method first, then starts the matching request.
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                doLoadMore()
            }
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                doRefresh()
            }
        })
        // The first request starts only after the adapter, StateLayout and refresh layout are set,
        // because the response handlers use all three.
        onFirstLoading()
    }
}
