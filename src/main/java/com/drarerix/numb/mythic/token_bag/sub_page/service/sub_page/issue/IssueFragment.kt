/*
 * Shows a paged list of service questions loaded from "/serviceQuestionList", with a search box
 * that lays a search panel over the list whenever its text is non-empty. Each text change runs
 * showPop, which removes the previous IssueSearchPanel and, for non-empty text, builds a new one
 * inside mPanelView. Picking a result records it in the list header's history, opens
 * IssueDetailFragment and clears the box, and that clearing hides the overlay again. List rows,
 * header chips and search results all open the same detail screen behind debouncing checks, and
 * back press closes the topmost panel view before it leaves the fragment.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.issue

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.issue.bean.IssueBean
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.issue.bean.IssueBeanList
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelProxy
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelRootView
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelView
import com.drarerix.numb.mythic.wouns.list.ls.NBaseViewHolder
import com.drarerix.numb.mythic.wouns.ui.fragment.SimpleListFragment
import com.drarerix.numb.mythic.wouns.utils.goneAlphaAnimation
import com.drarerix.numb.mythic.wouns.utils.visibleAlphaAnimation

class IssueFragment : SimpleListFragment<IssueBean>(),
    View.OnClickListener,
    ViewPanelProxy {

    /**
     * Container inside the content layout that hosts search panels; back press and the remove
     * methods act on its last content view.
     */
    private var mPanelView: ViewPanelRootView? = null

    private var mIssueSearchHolder: IssueSearchPanel? = null

    private var mSearch: EditText? = null

    private var mTitle = ""

    companion object {

        private const val TAG = "IssueFragment"

        /**
         * The title travels in the fragment arguments under "mTitle", and onCreate reads it back,
         * so it survives fragment recreation.
         */
        fun newInstance(mTitle: String): IssueFragment {
            val bundle = Bundle()
            bundle.putString("mTitle", mTitle)
            val fragment = IssueFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the argument is missing or null, the title is an empty string.
        mTitle = arguments?.getString("mTitle", "") ?: ""
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        // 背景布局
        addBagLayout(R.layout.mythic_cs_bg_layout)
        // 添加头部
        addFixedHeader(R.layout.mythic_issue_fragment_header)
        // 正文内容
        addFixedContent(R.layout.mythic_issue_fragment_content)
        // 设置 title
        headerFixed?.findViewById<TextView>(R.id.mNavBack)?.text = mTitle
        // 内容
        mPanelView = mContent?.findViewById(R.id.mContainer)

        // Only the nav-back view gets this fragment as its click listener, and onClick dispatches
        // by view id.
        intArrayOf(
            R.id.mNavBack,
        ).forEach {
            view?.findViewById<View>(it)?.setOnClickListener(this)
        }

        mSearch = view?.findViewById(R.id.mSearchTv)
        // Every edit runs showPop, including the setText("") done after a pick, so emptying the
        // box also hides the overlay.
        mSearch?.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                showPop()
            }
        })
    }

    private fun showPop() {
        // The old panel is removed first, so each keystroke leaves at most one search panel from
        // this holder.
        mIssueSearchHolder?.removeFromParent()
        val text = mSearch?.text?.toString() ?: ""
        // Empty text only fades the overlay out and builds no panel; pull-to-refresh is restored
        // in removeAllFromParent, not here.
        if (text.isEmpty()) {
            mContent?.apply {
                goneAlphaAnimation()
            }
            return
        } else {
            mContent?.apply {
                visibleAlphaAnimation()
            }
        }
        // Pull-to-refresh is turned off while the search panel covers the list.
        mSwipeRefreshLayout?.setEnabled(false)

        // Requires that onInitView found mContainer; the panel is built with the current query
        // text.
        mIssueSearchHolder = IssueSearchPanel(_mActivity, mPanelView!!)
            // 搜索内容
            .setSearchText(text)
            // Item 点击事件
            .setItemClickListener {
                hideSoftInput()
                // The pick is added to the header history before the debounce check, so it is
                // recorded even when opening the detail screen is suppressed.
                mHeader?.addTag(it)
                // The key is per question id with a 2000 ms window: a second tap on the same
                // question within 2 s is ignored, but a different question passes. onItemClick
                // uses the same key prefix, so list and search taps on one id share the window.
                if (DebouncingUtils.isValid("IssueFragment-${it?.question_id}", 2000) && it != null) {
                    start(IssueDetailFragment.newInstance(it.question_id))
                }
                // Clearing the text fires afterTextChanged, so showPop runs again with empty text
                // and removes the panel.
                mSearch?.setText("")
                mContent?.apply {
                    goneAlphaAnimation()
                }
            }
        mIssueSearchHolder?.addToParent(this)
    }


    override fun convertItem(helper: NBaseViewHolder?, item: IssueBean) {
        helper
            ?.setText(R.id.mTitle, item.title)
            ?.setText(R.id.mDes, item.description)
    }


    override fun getItemLayout(): Int {
        return R.layout.mythic_issue_fragment_list_item
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // If the position has no item, the key ends in "null" and an empty id is passed on.
        val item = mAdapter?.getItem(position)
        if (DebouncingUtils.isValid("IssueFragment-${item?.question_id}", 2000)) {
            start(IssueDetailFragment.newInstance(item?.question_id ?: ""))
        }
    }

    /**
     * Requests the current pageIndex. Each outcome feeds loadListDate: the parsed list on success,
     * and null on raw success, failure or cancel. Failure reports the server message, and cancel
     * reports the no-network string.
     */
    override fun onNetRequest() {
        post("/serviceQuestionList")
            .addParam("page", pageIndex)
            .asyncObj(ModulesClazz<IssueBeanList>(IssueBeanList::class.java)) {
                successRaw {
                    loadListDate(null)
                }
                success {
                    loadListDate(it.list)
                }
                failure {
                    loadListDate(null)
                    onFailed(it.msg)
                }
                cancel {
                    loadListDate(null)
                    onFailed(Numb.context.getString(R.string.mythic_str_not_network))
                }
            }
    }

    /**
     * Set in addHeaderAndFooterInList and null before that; search picks record their history
     * through it.
     */
    private var mHeader: IssueFragmentListHeaderView? = null

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        mHeader = IssueFragmentListHeaderView(_mActivity).apply {
            onItemClick = {
                if (DebouncingUtils.isValid(this@IssueFragment.requireView()) && it != null) {
                    start(IssueDetailFragment.newInstance(it.question_id))
                }
            }
        }
        mAdapter?.addHeaderView(mHeader!!)
    }


    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        super.onStateChanged(source, event)
    }

    override fun onBackPressedSupport(): Boolean {
        // If the panel container holds a content view, its proxy is closed and the back event is
        // consumed; otherwise the default handling runs.
        val lastView = mPanelView?.getLastViewHolderContentView()
        return if (lastView == null) {
            super.onBackPressedSupport()
        } else {
            lastView.mCurrentProxy?.removeFromParent()
            true
        }
    }

    override fun onReViews() {
        super.onReViews()
    }

    /**
     * Removes only the last panel view, then puts refresh back to isAlwaysRefresh and hides the
     * overlay.
     */
    override fun removeAllFromParent() {
        super.removeAllFromParent()
        mPanelView?.getLastViewHolderContentView()?.let {
            mPanelView?.removeView(it)
        }
        mSwipeRefreshLayout?.setEnabled(isAlwaysRefresh)
        mContent?.apply {
            goneAlphaAnimation()
        }
    }

    /**
     * Unlike removeAllFromParent, this leaves the refresh setting and overlay visibility as they
     * are.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        mPanelView?.getLastViewHolderContentView()?.let {
            mPanelView?.removeView(it)
        }
    }

    override fun addToParent(proxy: ViewPanelProxy?) {
        // The qualified super call picks ViewPanelProxy's implementation.
        super<ViewPanelProxy>.addToParent(proxy)
    }

    override fun addToParent(view: ViewPanelView?) {
        super<ViewPanelProxy>.addToParent(view)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // 返回键
            R.id.mNavBack -> {
                pop()
            }
        }
    }


}
