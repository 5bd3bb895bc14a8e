/*
 * Drives a paged RecyclerView with pull-to-refresh, load-more, a first-load LoadingLayout and an
 * empty/error placeholder, leaving subclasses to bind items and fetch pages. onInitView binds the
 * views of a fixed layout, builds the adapter and wires the listeners; lazyInit then starts
 * onFirstRequest, which turns off refresh and load-more and calls the subclass's onNetRequest. The
 * subclass reports back through loadListDate or onFailed, which branch on whether pageIndex is the
 * first page and end in onEndUp to switch refresh and load-more back on. onLoadMore advances
 * pageIndex and onRefresh resets it, so pageIndex is the state all request paths share.
 */
package com.drarerix.numb.mythic.wouns.ui.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.NetworkUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.wouns.context.NumbContext
import com.drarerix.numb.mythic.wouns.cus_views.loading_layout.LoadingLayout
import com.drarerix.numb.mythic.wouns.list.ls.JAdapterLoadMoreView
import com.drarerix.numb.mythic.wouns.list.ls.NBaseQuickAdapter
import com.drarerix.numb.mythic.wouns.list.ls.NBaseViewHolder

/**
 * desc   : 简单封装带有列表
 */
abstract class SimpleListFragment<T> : NBaseFragment(), OnItemClickListener,
    OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {


    /**
     * Stays null until onInitView looks it up in g_base_simple_list_fragment, as do the other
     * views below.
     */
    protected open var mRecyclerView: RecyclerView? = null
    protected open var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    protected open var headerFixed: LinearLayout? = null
    protected open var mContent: FrameLayout? = null
    protected open var footerFixed: LinearLayout? = null
    protected open var listEmptyView: ViewGroup? = null

    /**
     * Handed to the adapter in getAdapter as its initial list.
     */
    protected var mData: MutableList<T> = ArrayList() //填充数据
    protected var mAdapter: NBaseQuickAdapter<T>? = null
    /**
     * Set to false by onLoadMore and onRefresh, so subclasses can tell the initial request from
     * later ones.
     */
    protected open var mFirstRequest = true
    private var mInitView = false
    /**
     * Looked up on first access from the fragment's root view; lazy caches that result, a null one
     * included.
     */
    private val mBag: FrameLayout? by lazy { view?.findViewById(R.id.mBag) }//悬浮布局

    /**
     * These flags are read once in onInitView, so a subclass must settle them before that;
     * isAlwaysRefresh and isEnableLoadMore are read again in onEndUp.
     */
    protected open var isAddDividerItemDecoration = true //是否添加分割线
    protected open var isEnableLoadMore = true //是否支持加载更多,默认开启
    protected open var isAlwaysRefresh = true //是否支持下拉刷新

    protected open var mLoading: LoadingLayout? = null  //第一次加载的Loading

    private val mPrimaryPageIndex = 1 //初始化请求的页码
    /**
     * Starts at 1, becomes 2 and then 3 after two load-more calls, and goes back to 1 on refresh;
     * isFirstPage compares against this start value.
     */
    protected var pageIndex = mPrimaryPageIndex //当前请求的页码

    /**
     * 添加悬浮View
     */
    protected fun addBagLayout(layoutId: Int) {
        // attachToRoot is true, so the inflated layout is added to the container.
        LayoutInflater.from(_mActivity).inflate(layoutId, mBag, true)
    }

    /**
     * 添加固定内容
     */
    protected fun addFixedContent(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, mContent, true)
    }

    /**
     * 添加固定的底部布局
     */
    protected fun addFixedFoot(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, footerFixed, true)
    }

    /**
     * 添加固定的头部布局
     */
    protected fun addFixedHeader(layoutId: Int) {
        LayoutInflater.from(_mActivity).inflate(layoutId, headerFixed, true)
    }


    /**
     * 添加列表中的头部和底部Views
     */
    protected open fun addHeaderAndFooterInList() {
    }

    /**
     * 添加分割线
     */
    protected open fun addItemDecoration(): RecyclerView.ItemDecoration {
        //设置分割线
        val dividerItemDecoration = DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL)
        // A transparent drawable means the decoration draws no visible line.
        dividerItemDecoration.setDrawable(ColorDrawable(Color.TRANSPARENT))
        return dividerItemDecoration
    }

    /**
     * 填充数据
     */
    abstract fun convertItem(baseViewHolder: NBaseViewHolder?, item: T)

    /**
     * 获取列表的item资源
     */
    abstract fun getItemLayout(): Int

    /**
     * Binds each row by first running the adapter's own convert and then the subclass's
     * convertItem.
     */
    protected open fun getAdapter(): NBaseQuickAdapter<T> {
        return object : NBaseQuickAdapter<T>(getItemLayout(), mData) {
            override fun convert(baseViewHolder: NBaseViewHolder, item: T) {
                super.convert(baseViewHolder, item)
                convertItem(baseViewHolder, item)
            }
        }
    }

    /**
     * Final so that every subclass uses the layout whose view ids onInitView looks up.
     */
    final override fun getLayoutId(): Int {
        return R.layout.g_base_simple_list_fragment
    }

    /**
     * 配置列表项
     */
    protected open fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(_mActivity, RecyclerView.VERTICAL, false)
    }

    /**
     * 获取数据为空的界面
     */
    @LayoutRes
    protected open fun getListEmptyViewLayout(): Int {
        return R.layout.g_base_list_empty_view
    }


    /**
     * Starts the first request once the base class runs its lazy setup.
     */
    override fun lazyInit() {
        super.lazyInit()
        //配置第一次请求服务器数据
        onFirstRequest()
    }

    /**
     * 是否是第一页
     */
    private fun isFirstPage(): Boolean {
        return pageIndex == mPrimaryPageIndex
    }

    /**
     * 填充列表数据
     */
    protected open fun loadListDate(ls: Collection<T>?) {
        // Hides the first-load loading screen whatever the result is.
        mLoading?.showContent()
        // A null or empty page goes to onEmpty, which tells the first page apart from later ones.
        if (ls == null || ls.isEmpty()) {
            onEmpty()
        } else {
            // Page 1 replaces the list, so a refresh shows only fresh rows; a later page of 20
            // items is added after the rows already shown, and the load-more footer is released.
            if (isFirstPage()) {
                mAdapter?.setList(ls)
            } else {
                mAdapter?.addData(ls)
                mAdapter?.loadMoreModule?.loadMoreComplete()
            }
        }
        onEndUp()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Empties the adapter when the fragment is destroyed.
        mAdapter?.clears()
    }

    /**
     * 请求的出错信息
     */
    protected open fun onFailed(str: String? = null) {
        // On page 1 the error goes into the placeholder, which is then allowed to show; on later
        // pages load-more is finished and ended with its end view kept visible.
        if (isFirstPage()) {
            preFailedView(str ?: "")
            mAdapter?.isUseEmpty = true
        } else {
            mAdapter?.loadMoreModule?.loadMoreComplete()
            mAdapter?.loadMoreModule?.loadMoreEnd(false)
        }
        // Like loadListDate, hides the first-load layout so the error shows, and ends the refresh.
        mLoading?.showContent()
        onEndUp()
    }

    protected open fun onFirstRequest() {
        // Refresh and load-more stay off until onEndUp runs after the response, so no second
        // request starts while the first is in flight.
        mLoading?.showLoading()
        //屏蔽刷新事件
        mSwipeRefreshLayout?.isEnabled = false
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        //设置为出错的监听
        mLoading?.setRetryListener {
            //重新进行服务器请求
            onFirstRequest()
        }
        //发起服务器请求
        onNetRequest()

    }

    /**
     * 初始化RecyclerView以及外部View的事件等其他控件
     */
    protected open fun onInitView(savedInstanceState: Bundle?) {

    }

    /**
     * 初始化列表RecyclerView
     */
    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        // The views are looked up first, then the adapter is built and attached, then the
        // subclass's onInitView hook runs, and the empty view is set last.
        super.onInitView(view, savedInstanceState)
        mRecyclerView = view.findViewById(R.id.mRecyclerView)

        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout)
        headerFixed = view.findViewById(R.id.header)
        mContent = view.findViewById(R.id.content_frame)
        footerFixed = view.findViewById(R.id.footer)
        mLoading = view.findViewById(R.id.mLoading)
        //设置线性布局
        mRecyclerView?.layoutManager = getLayoutManager()

        if (isAddDividerItemDecoration) {
            //添加分割线
            val dividerItemDecoration = addItemDecoration()
            val itemDecorationCount = mRecyclerView?.itemDecorationCount ?: 0
            if (itemDecorationCount > 0) {
                for (i in 0 until itemDecorationCount) {
                    mRecyclerView?.removeItemDecorationAt(i) //移除已添加的ItemDecoration
                }
            }
            mRecyclerView?.addItemDecoration(dividerItemDecoration)
        }


        // Tells the RecyclerView that its size does not change with the adapter's contents.
        mRecyclerView?.setHasFixedSize(true)

        //初始化适配器
        mAdapter = getAdapter()

        //添加header和footer
        addHeaderAndFooterInList()
        // Header and footer views stay visible while the empty view is shown.
        mAdapter?.footerWithEmptyEnable = true
        mAdapter?.headerWithEmptyEnable = true
        mAdapter?.headerViewAsFlow = true
        mAdapter?.footerViewAsFlow = true

        //设置adapter
        mRecyclerView?.adapter = mAdapter

        //设置监听事件,子类覆写完成具体的操作
        mAdapter?.setOnItemClickListener(this)

        //如果支持加载更多
        if (isEnableLoadMore) {
            mAdapter?.loadMoreModule?.setOnLoadMoreListener(this)//加载更多
            mAdapter?.loadMoreModule?.loadMoreView = JAdapterLoadMoreView()
        }

        // Load-more may fire even when the first page does not fill the screen.
        mAdapter?.loadMoreModule?.isEnableLoadMoreIfNotFullPage = true
        mAdapter?.loadMoreModule?.isEnableLoadMore = isEnableLoadMore


        //如果不支持下拉刷新,在添加数据前,全局禁用下拉刷新
        mSwipeRefreshLayout?.isEnabled = isAlwaysRefresh

        //开始自定义动画
        mAdapter?.setAnimationWithDefault(BaseQuickAdapter.AnimationType.AlphaIn)

        //下拉刷新
        mSwipeRefreshLayout?.elevation = 0f
        //设置圆圈的背景颜色
        mSwipeRefreshLayout?.setProgressBackgroundColorSchemeResource(android.R.color.white)
        //设置圆圈自身的颜色
        mSwipeRefreshLayout?.setColorSchemeColors(
            ContextCompat.getColor(
                NumbContext.getContext(),
                R.color.g_base_primary_color
            )
        )
        // A pull calls onRefresh below.
        mSwipeRefreshLayout?.setOnRefreshListener(this)

        //初始化控件完成的回调
        onInitView(savedInstanceState)


        //设置空页面
        //设置没有数据的占位View
        listEmptyView = LayoutInflater.from(_mActivity)
            .inflate(getListEmptyViewLayout(), view as ViewGroup, false) as ViewGroup
        mAdapter?.setEmptyView(listEmptyView!!)

        // Keeps the placeholder hidden until onEmpty or onFailed turns it on, so it does not flash
        // before the first response.
        mAdapter?.isUseEmpty = false
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

    }

    /**
     * 加载更多
     */
    override fun onLoadMore() {
        mFirstRequest = false
        // Refresh is off while a page loads so the two requests cannot overlap; pageIndex is
        // raised before onNetRequest, so the subclass asks for page 2 after page 1.
        mSwipeRefreshLayout?.isEnabled = false
        pageIndex++
        onNetRequest()
    }

    /**
     * 发起网络请求
     */
    abstract fun onNetRequest()

    /**
     * 刷新数据
     */
    override fun onRefresh() {
        mFirstRequest = false
        // Load-more is off during a refresh, and the rows are cleared before the request so that
        // loadListDate's first-page branch fills the list again.
        mAdapter?.loadMoreModule?.isEnableLoadMore = false
        pageIndex = mPrimaryPageIndex
        mAdapter?.clears()
        onNetRequest()
    }

    /**
     * 提示无更多数据
     */
    private fun onEmpty() {
        // An empty first page shows the "no message" placeholder over an emptied list; an empty
        // later page means there is nothing more, so load-more is ended.
        if (isFirstPage()) {
            preEmptyView()
            mAdapter?.isUseEmpty = true
            mAdapter?.setList(listOf())
        } else {
            mAdapter?.loadMoreModule?.loadMoreComplete()
            mAdapter?.loadMoreModule?.loadMoreEnd(false)
        }
    }

    /**
     * 结束刷新状态
     */
    private fun onEndUp() {
        // Stops the refresh spinner if one is showing.
        if (mSwipeRefreshLayout != null) {
            if (mSwipeRefreshLayout!!.isRefreshing) {
                mSwipeRefreshLayout!!.isRefreshing = false
            }
        }

        //恢复下拉刷新
        mSwipeRefreshLayout?.isEnabled = isAlwaysRefresh
        // onFirstRequest and onRefresh turned load-more off; it follows isEnableLoadMore again.
        mAdapter?.loadMoreModule?.isEnableLoadMore = isEnableLoadMore
    }

    /**
     * 预处理空页面
     */
    protected open fun preEmptyView() {
        // The text and state are set on the LoadingLayout inside the placeholder inflated in
        // onInitView.
        val loadingLayout = listEmptyView?.findViewById<LoadingLayout>(R.id.mListLoadingLayout)
        loadingLayout?.setMEmptyText(NumbContext.getContext().getString(R.string.g_base_no_msg))
        loadingLayout?.showEmpty()
    }

    protected open fun preFailedView(str: String? = null) {
        val loadingLayout = listEmptyView?.findViewById<LoadingLayout>(R.id.mListLoadingLayout)
        var error: String? = str
        // A blank message or the literal text "null" is replaced by the default no-message string.
        if (error.isNullOrEmpty() || "null" == error) {
            error = NumbContext.getContext().getString(R.string.g_base_no_msg)
        }
        loadingLayout?.setMErrorText(error)
        loadingLayout?.showError()
        //检测是否有网络
        NetworkUtils.isAvailableAsync {
            if (!it && loadingLayout != null) {
                loadingLayout.setMErrorText(
                    NumbContext.getContext().getString(R.string.g_base_str_not_network)
                )
                loadingLayout.showError()
            }
        }
    }

    companion object {
        private const val TAG = "SimpleListFragment"
    }
}
