/*
 * A base fragment for a paged list with several item layouts, full-screen loading, empty and error
 * states, pull-to-refresh and load-more. onInitView builds the RecyclerView, an adapter fed by
 * subclass item providers, the swipe layout and an empty view; the first request then runs either
 * there or from lazyInit, as isLazyLoading says. Subclasses implement onNetRequest, read
 * pageIndex, and hand results back through loadListDate or onFailed. pageIndex is the shared
 * state: onRefresh resets it to 1, onLoadMore increments it, and isFirstPage decides whether
 * results replace mData or are appended. loadListDate always finishes with onEndUp, which shows
 * the content and turns refresh and load-more back on.
 */
package com.drarerix.numb.mythic.wouns.ui.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.NetworkUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.wouns.context.NumbContext
import com.drarerix.numb.mythic.wouns.cus_views.loading_layout.LoadingLayout
import com.drarerix.numb.mythic.wouns.list.ls.NBaseViewHolder
import com.drarerix.numb.mythic.wouns.list.multi.NBaseMultiAdapter
import com.drarerix.numb.mythic.wouns.list.multi.NBaseMultiProviders
import com.drarerix.numb.mythic.wouns.list.multi.NewMultiItemEntity
import com.drarerix.numb.mythic.wouns.list.multi.basic.NBaseItemProvider

/**
 * @desc 带空，失败，重试，多布局的列表fragment
 */
abstract class MultiListFragment<T : NewMultiItemEntity, P : NBaseItemProvider<T, NBaseViewHolder>> : NBaseFragment(),
    OnItemClickListener,
    OnLoadMoreListener,
    SwipeRefreshLayout.OnRefreshListener {
    private var mInitView: Boolean = false

    /**
     * Full-screen loading layout from the fragment's own view; the error and empty text goes to a
     * different LoadingLayout with the same id inside listEmptyView.
     */
    protected open var mLoading: LoadingLayout? = null

    /**
     * Backing list handed to the adapter when it is created; first-page results replace its
     * contents in place, so the adapter keeps the same list object.
     */
    protected open val mData: MutableList<T> = ArrayList()

    protected open var mAdapter: NBaseMultiAdapter<T, P>? = null
    protected open var listEmptyView: ViewGroup? = null
    /**
     * These lazy lookups run on first access; if one is read before the fragment has a view, the
     * null result is cached and stays null.
     */
    protected open val headerFixed: LinearLayout? by lazy {
        view?.findViewById(R.id.header)
    }

    //region 底部 底部固定容器 底部位移容器

    protected open val mContent: FrameLayout? by lazy {
        view?.findViewById<FrameLayout>(R.id.content_frame)
    }
    private val footerFixed: LinearLayout? by lazy {
        view?.findViewById<LinearLayout>(R.id.footer)
    }
    private val mBag: FrameLayout? by lazy {
        view?.findViewById<FrameLayout>(R.id.mBag)
    }
    protected open val mSwipeRefreshLayout: SwipeRefreshLayout? by lazy {
        view?.findViewById(R.id.mSwipeRefreshLayout)
    }
    protected open val mRecyclerView: RecyclerView? by lazy {
        view?.findViewById(R.id.mRecyclerView)
    }

    //endregion

    protected open var isAddDividerItemDecoration = true

    protected open var isEnableLoadMore = true
    override fun getLayoutId(): Int {
        return R.layout.g_base_simple_list_fragment
    }

    /**
     * Inflates and attaches into mBag, so call it only once the view exists; before that mBag is
     * null and nothing is attached.
     */
    protected fun addBagLayout(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, mBag, true)
    }

    protected fun addFixedContent(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, mContent, true)
    }

    protected fun addFixedFoot(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, footerFixed, true)
    }

    protected fun addFixedHeader(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, headerFixed, true)
    }

    /**
     * The default adapter shares mData and asks listItemProviderList for its item providers.
     */
    protected open fun createAdapter(): NBaseMultiAdapter<T, P> {
        return object : NBaseMultiAdapter<T, P>(object : NBaseMultiProviders<T, P> {
            override fun listItemProvider(): MutableList<P> {
                return listItemProviderList()
            }
        },
            mData) {

        }
    }



    protected open fun addItemDecoration(): RecyclerView.ItemDecoration {
        return androidx.recyclerview.widget.DividerItemDecoration(
            _mActivity,
            androidx.recyclerview.widget.DividerItemDecoration.VERTICAL
        )
    }

    protected open fun getLayoutManager(): RecyclerView.LayoutManager {
        return androidx.recyclerview.widget.LinearLayoutManager(_mActivity, RecyclerView.VERTICAL, false)
    }

    protected open fun addHeaderAndFooterInList() {

    }

    protected open fun onInitView(savedInstanceState: Bundle?) {

    }

    /**
     * Set to false by onLoadMore and onRefresh; nothing in this class reads it.
     */
    protected open var mFirstRequest = true

    // 第一页标志位
    protected val mPrimaryPageIndex = 1
    /**
     * onEndUp copies this flag into the swipe layout's enabled state after each result.
     */
    protected open var isAlwaysRefresh = true  //下拉刷新  一直都可用

    /**
     * The order matters: the adapter exists before addHeaderAndFooterInList, so subclasses can add
     * views to it, and the subclass onInitView(Bundle) runs after the swipe setup but before the
     * empty view is inflated.
     */
    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mLoading = view.findViewById(R.id.mLoading)

        mRecyclerView?.layoutManager = getLayoutManager()

        if (isAddDividerItemDecoration) {
            val decoration = addItemDecoration()


            if ((mRecyclerView?.itemDecorationCount ?: 0) > 0) {
                for (i in 0 until (mRecyclerView?.itemDecorationCount!!)) {
                    mRecyclerView?.removeItemDecorationAt(i)
                }
            }
            mRecyclerView?.addItemDecoration(decoration)
        }

        mRecyclerView?.setHasFixedSize(true)
        mAdapter = createAdapter()

        addHeaderAndFooterInList()

        // Headers and footers stay visible while the empty view is shown.
        mAdapter?.footerWithEmptyEnable = true
        mAdapter?.headerWithEmptyEnable = true




        mAdapter?.headerViewAsFlow = true
        mAdapter?.footerViewAsFlow = true
        mAdapter?.attachFragment(this)
        mRecyclerView?.adapter = mAdapter
        mAdapter?.setOnItemClickListener(this)
        if (isEnableLoadMore) {
            mAdapter?.loadMoreModule?.setOnLoadMoreListener(this)
        }

        // This is set even when no listener was registered, which keeps load-more off when
        // isEnableLoadMore is false.
        mAdapter?.loadMoreModule?.isEnableLoadMore = isEnableLoadMore

        // 默认使用渐显动画
        mAdapter?.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)
        mSwipeRefreshLayout?.elevation = 0f
        mSwipeRefreshLayout?.setProgressBackgroundColorSchemeResource(android.R.color.white)

        mSwipeRefreshLayout?.setColorSchemeColors(
            ContextCompat.getColor(
                NumbContext.getContext(),
                R.color.g_base_primary_color
            )
        )
        mSwipeRefreshLayout?.setOnRefreshListener(this)
        onInitView(savedInstanceState)
        // Inflated with the root as parent only for layout params and not attached; the cast needs
        // the fragment root to be a ViewGroup.
        listEmptyView = LayoutInflater.from(_mActivity)
            .inflate(
                R.layout.g_base_list_empty_view,
                view as ViewGroup, false
            ) as ViewGroup
        mAdapter?.setEmptyView(listEmptyView!!)
        // The empty view is registered but hidden until onFailed or onEmpty on the first page
        // turns isUseEmpty on.
        mAdapter?.isUseEmpty = false



        if (!isLazyLoading) {
            onFirstRequest()
        }

    }

    /**
     * Must be set before onInitView runs: false starts the first request at once, true waits for
     * lazyInit.
     */
    var isLazyLoading: Boolean = true
    override fun lazyInit() {
        super.lazyInit()
        if (isLazyLoading) {
            onFirstRequest()
        }
    }

    /**
     * 第一次执行  一般会显示加载中
     */
    private fun onFirstRequest() {
        // The first load shows the full-screen loading state and turns off pull-to-refresh and
        // load-more so no other request overlaps it. onEndUp turns both back on as their flags say.
        mLoading?.showLoading()
        mSwipeRefreshLayout?.isEnabled = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        // Retry repeats the whole first request, including the loading screen.
        mLoading?.setRetryListener {
            onFirstRequest()
        }
        onNetRequest()
    }


    /**
     * Current page; it starts at mPrimaryPageIndex and is kept in step by onRefresh and
     * onLoadMore.
     */
    protected var pageIndex: Int = 1
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

    }

    /**
     * 上拉加载
     */
    override fun onLoadMore() {
        // Refresh is disabled during a page load so it cannot reset pageIndex mid-request; for
        // example, page 2 becomes 3 before onNetRequest runs.
        mFirstRequest = false
        mSwipeRefreshLayout?.isEnabled = false

        pageIndex++
        onNetRequest()
    }

    abstract fun onNetRequest()

    /**
     * True right after a refresh or on the initial request, when pageIndex is 1.
     */
    protected fun isFirstPage(): Boolean {
        return pageIndex == mPrimaryPageIndex
    }

    /**
     * 下拉刷新
     */
    override fun onRefresh() {
        // The adapter is cleared before the request, so a failed refresh leaves an empty list with
        // the error view.
        mFirstRequest = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        pageIndex = mPrimaryPageIndex  //刷新第一页
        // 清空原有缓存  保证数据是最新的
        mAdapter?.clears()
        onNetRequest()
    }

    override fun onDestroy() {
        super.onDestroy()
        mAdapter?.clears()
        mAdapter?.detachFragment()
    }

    /**
     * Null means failure and an empty collection means no data; otherwise, on page 1 twenty items
     * replace mData, while on page 2 twenty items are appended and load-more is marked complete.
     */
    protected open fun loadListDate(ls: Collection<T>?) {
        Log.d(TAG, "loadListDate: $ls")
        Log.d(TAG, "loadListDate: ${mLoading==null}")
        if (ls == null) {
            onFailed()
        } else if (ls.isEmpty()) {
            onEmpty()

        } else {
            if (isFirstPage()) {
                mData.clear()
                mData.addAll(ls)
                mAdapter?.notifyDataSetChanged()
            } else {
                mAdapter?.addData(ls)
                mAdapter?.loadMoreModule?.loadMoreComplete()

            }
        }
        onEndUp()
    }

    /**
     * With no network the network message is shown; otherwise str is used, or the fallback string
     * when str is null.
     */
    protected open fun preFailedView(str: String? = null) {
        var loadingLayout = listEmptyView?.findViewById<LoadingLayout>(R.id.mLoading)
        if (!NetworkUtils.isAvailable()) {        // 网络是否可用
            loadingLayout?.setMErrorText(NumbContext.getContext().getString(R.string.g_base_str_not_network))
            loadingLayout?.showError()
        } else {
            loadingLayout?.setMErrorText(str ?: NumbContext.getContext().getString(R.string.g_base_no_msg))
            loadingLayout?.showError()
        }
    }

    private fun preEmptyView() {
        var loadingLayout = listEmptyView?.findViewById<LoadingLayout>(R.id.mLoading)
        loadingLayout?.setMEmptyText(NumbContext.getContext().getString(R.string.g_base_no_msg))
        loadingLayout?.showEmpty()
    }

    /**
     * 加载失败的处理
     */
    protected open fun onFailed(str: String? = null) {
        if (isFirstPage()) {
            preFailedView(str)
            mAdapter?.isUseEmpty = true
        } else {
            mAdapter?.loadMoreModule?.loadMoreComplete()
            mAdapter?.loadMoreModule?.loadMoreEnd(false)
        }
    }

    /**
     * 结束
     */
    protected fun onEndUp() {

        mLoading?.showContent()
        if (mSwipeRefreshLayout?.isRefreshing == true)
            mSwipeRefreshLayout?.isRefreshing = false
        // After every result, pull-to-refresh and load-more are re-enabled or left off according
        // to isAlwaysRefresh and isEnableLoadMore.
        mSwipeRefreshLayout?.isEnabled = isAlwaysRefresh
        mAdapter?.loadMoreModule?.isEnableLoadMore = isEnableLoadMore
    }

    /**
     * Empty Data
     */
    protected fun onEmpty() {
        if (isFirstPage()) {
            preEmptyView()
            mAdapter?.isUseEmpty = true

        } else {
            mAdapter?.loadMoreModule?.loadMoreComplete()
            mAdapter?.loadMoreModule?.loadMoreEnd(false)

        }
    }

    /**
     * Called through the adapter's provider callback, so it must return the providers for every
     * item type in mData.
     */
    abstract fun listItemProviderList(): MutableList<P>

    companion object {
        private const val TAG = "MultiListFragment"
    }
}
