/*
 * Shows the gift-bag page as a list of claimable packages under two header views: a banner header
 * and a tab strip. A network request, or a tab click, calls requestInfo, which posts to
 * "/package", fills the list, passes the user's VIP level to the tab strip and the float manager,
 * and then loads the banner. Tapping an item's get button opens a claim popup, but only when the
 * tab strip's VIP check allows it. Tapping a banner item opens its URL, either in an outside app
 * or in the in-app web view, depending on the item's type.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.bag

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.getReq
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.internet.WebViewActivity
import com.drarerix.numb.mythic.opening.floatmanager.FloatManager
import com.drarerix.numb.mythic.token_bag.sub_page.PresentPackFrameFragment
import com.drarerix.numb.mythic.token_bag.sub_page.PresentPackSubPage
import com.drarerix.numb.mythic.token_bag.sub_page.bag.bean.PresentPackBannerBean
import com.drarerix.numb.mythic.token_bag.sub_page.bag.bean.PresentPackBannerBeanLs
import com.drarerix.numb.mythic.token_bag.sub_page.bag.bean.PresentPackEntity
import com.drarerix.numb.mythic.token_bag.sub_page.bag.bean.PresentPackEntity.GiftBagPackage
import com.drarerix.numb.mythic.utils_extra.instrue.AnalyticsEventUtil
import com.drarerix.numb.mythic.wouns.cus_views.loading_layout.LoadingLayout
import com.drarerix.numb.mythic.wouns.list.ls.NBaseViewHolder
import com.drarerix.numb.mythic.wouns.ui.fragment.SimpleListFragment
import com.drarerix.numb.mythic.wouns.utils.ToastView
import com.drarerix.numb.mythic.wouns.utils.goneAlphaAnimation
import com.drarerix.numb.mythic.wouns.utils.visibleAlphaAnimation
import com.drarerix.numb.mythic.wouns.utils.callback.CallbackManager
import com.oblarix.sdk.extra.add.gift.GiftTabView

class PresentPackFragment :
    PresentPackSubPage, SimpleListFragment<GiftBagPackage>(), OnItemChildClickListener {

    /**
     * Set in addHeaderAndFooterInList and null before then; the VIP check in onItemChildClick lets
     * a claim through while it is null.
     */
    private var mTabHeader: GiftTabView? = null
    private var mHeader: PresentPackFragmentHeader? = null


    /**
     * Starts true. onPageOpenedStatus updates it and isPageOpened reports it.
     */
    private var onViewOpened = true

    companion object {
        private const val TAG = "PresentPackFragment"
        /**
         * The arguments Bundle is always empty; the page reads no arguments.
         */
        fun newInstance(): PresentPackFragment {
            val args = Bundle()
            val fragment = PresentPackFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun pageId(): Int = 1

    override fun icon(): Int = R.drawable.mythic_gift_floating_gift_bag

    override fun title(): Int = R.string.mythic_gift_floating_gift_bag


    /**
     * A null id becomes an empty string before it reaches the popup.
     */
    private fun getGift(id: String?) {
        val intermediatePopup = PresentPackPop(_mActivity).setGiftId(id ?: "")
        XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .asCustom(intermediatePopup)
            .show()
    }

    private fun getGiftBanner() {
        Log.d("getGiftBanner", "onSuccess")
        // The banner stays hidden when the list is empty, or when the request fails or is
        // cancelled. Otherwise the new items are appended to the header adapter with addAll.
        post("/packageGameBanner").asyncObj(
            ModulesClazz(
                PresentPackBannerBeanLs::class.java
            )
        ) {
            success {
                if (it.list.isEmpty()) {
                    mHeader?.setBannerVisibility(View.GONE)
                } else {
                    mHeader?.setBannerVisibility(View.VISIBLE)
                    mHeader?.adapter?.addAll(it.list)
                }
            }
            failure {
                mHeader?.setBannerVisibility(View.GONE)
            }
            cancel {
                mHeader?.setBannerVisibility(View.GONE)
            }
        }
    }

    /**
     * Resets the base-class flags isInitView and isLoaded after teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        isInitView = false
        isLoaded = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back-press handling, forced refresh and load-more are all turned off, so the list is
        // loaded as a single page with no paging.
        mSuperBackPressedSupport = false
        isAlwaysRefresh = false
        isEnableLoadMore = false
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        addFixedHeader(R.layout.mythic_gift_bag_v2_fragment_fixed_header)
        view.findViewById<TextView>(R.id.mTitle)?.text = getString(title())
        (mRecyclerView?.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false

        val gameConfigBean = Numb.getConfigurator().getGameBackground()
        view.findViewById<TextView>(R.id.mGiftBagBroadHorn)?.let { textView ->
            if (gameConfigBean?.gamePackageDes != null && gameConfigBean.gamePackageDes.isNotEmpty()) {
                textView.text = gameConfigBean.gamePackageDes
                textView.visibleAlphaAnimation()
            } else {
                textView.goneAlphaAnimation()
            }
        }

        // Only the get button is registered, so onItemChildClick only receives clicks from that
        // view.
        mAdapter?.addChildClickViewIds(R.id.cs_gb_item_get)
        mAdapter?.setOnItemChildClickListener(this)
        // Keeps the banner and tab headers visible when the empty view is showing.
        mAdapter?.headerWithEmptyEnable = true
        mAdapter?.animationEnable = false
    }

    override fun onNetRequest() {
        requestInfo()
    }

    /**
     * Headers are added in order: banner first, then tabs. The banner starts hidden until
     * getGiftBanner decides whether to show it.
     */
    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        val header = PresentPackFragmentHeader(_mActivity)
        mAdapter?.addHeaderView(header)
        header.setBannerVisibility(View.GONE)
        mHeader = header
        mHeader?.adapter?.setItemClick(object : PresentPackHeaderAdapter.ItemClick {
            override fun onItemClick(data: PresentPackBannerBean?) {
                onHandlerItemClick(data)
            }
        })
        val tabView = GiftTabView(_mActivity)
        mAdapter?.addHeaderView(tabView)
        // Assigned before the listeners below, which read mTabHeader
        mTabHeader = tabView

        // Runs the callback registered under PresentPackFrameFragment.PAGE_INDEX, passing the
        // value 5.
        tabView.toOpenVip = {
                CallbackManager.getInstance()
                    .getCallback(PresentPackFrameFragment.PAGE_INDEX)
                    ?.executeCallback(5)

        }


        // The tab supplies one key/value pair, which mapOf turns into a one-entry parameter map.
        // For example, a pair ("type", 2) is posted as type=2. The spinner starts at once, and the
        // request follows 800 ms later.
        mTabHeader?.mOnTabClickListener = {
            mSwipeRefreshLayout?.isRefreshing = true
            it.let { it1 ->
                mTabHeader?.postDelayed({ requestInfo(mapOf(it1)) }, 800)
            }

        }
    }

    override fun getListEmptyViewLayout(): Int = R.layout.mythic_gift_bag_v2_july_list_empty_view


    /**
     * The empty text is set before showEmpty so that the empty state shows this string.
     */
    override fun preEmptyView() {
        listEmptyView?.findViewById<LoadingLayout>(R.id.mStateLayout)?.let {
            it.mEmptyText = Numb.context.getString(R.string.mythic_str_not_gift_bag)
        }
        listEmptyView?.findViewById<LoadingLayout>(R.id.mStateLayout)?.showEmpty()
    }


    override fun getItemLayout(): Int = R.layout.mythic_gift_bag_fragment_list_item

    /**
     * Every row gets the same icon; only the title and info text come from the item.
     */
    override fun convertItem(holder: NBaseViewHolder?, item: GiftBagPackage) {
        holder?.setText(R.id.cs_gb_item_title, item.name)
            ?.setText(R.id.cs_gb_item_info, item.info)
            ?.setImageResource(R.id.cs_gb_item_icon, R.mipmap.mythic_july_gift_icon)
    }


    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // DebouncingUtils.isValid rejects quick repeat taps on the same view, which prevents
        // opening duplicate popups.
        if (view.id == R.id.cs_gb_item_get && DebouncingUtils.isValid(view)) {
            LogUtils.d("position $position", TAG)
            val data: GiftBagPackage = mData[position]
            val id = data.id
            // A claim proceeds when the tab header is absent or checkPacket returns true. The
            // analytics event is recorded only when the popup is shown.
            if (mTabHeader?.checkPacket(data.isPackVip) != false) {
                getGift(id)
                AnalyticsEventUtil.getInstance().platformPackageEvent(id)
            }

        }
    }




    /**
     * The banner's type decides the action. "web" and "app" add the bean's fields as query
     * parameters and open the URL with ACTION_VIEW if an activity can handle it; otherwise they
     * show an error toast. "webview" opens the URL in WebViewActivity, titled with the app name.
     * Any other type, or null data, does nothing.
     */
    private fun onHandlerItemClick(data: PresentPackBannerBean?) {
        when (data?.type) {
            "web", "app" -> {
                val uniUrl = getReq(data.url).addParams(data.toMap()).webUrl()
                LogUtils.dTag(TAG, uniUrl)

                val uri = Uri.parse(uniUrl)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                val resolveInfo =
                    if (intent.resolveActivity(requireContext().packageManager) != null) {
                        intent
                    } else {
                        null
                    }
                if (resolveInfo != null) {
                    requireContext().startActivity(intent)
                } else {
                    ToastView.toastInfo(
                        Numb.context,
                        Numb.context.getString(R.string.mythic_str_url_error_and_retry_hint)
                    )
                }
            }

            "webview" -> {
                val webViewUrl = getReq(data.url).addParams(data.toMap()).webUrl()
                LogUtils.dTag(TAG, webViewUrl)
                val title: String = AppUtils.getAppName()
                WebViewActivity.entry(requireContext(), title, "", webViewUrl)
            }

        }
    }

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        this.onViewOpened = mOpenedStatus
    }

    override fun isPageOpened(): Boolean = onViewOpened

    /**
     * Both supertypes define these visibility methods, so the qualified super picks
     * SimpleListFragment's version. The sub-page hook then runs.
     */
    override fun onSupportInvisible() {
        super<SimpleListFragment>.onSupportInvisible()
        onPageSupportInvisible()
    }


    override fun onSupportVisible() {
        super<SimpleListFragment>.onSupportVisible()
        onPageSupportVisible()
    }


    /**
     * The qualified super picks PresentPackSubPage's implementation.
     */
    override fun onPageSupportVisible() {
        super<PresentPackSubPage>.onPageSupportVisible()
    }

    override fun onPageSupportInvisible() {
        super<PresentPackSubPage>.onPageSupportInvisible()
    }


    /**
     * Uses PresentPackSubPage's default duration.
     */
    override fun animateDuration(): Long = super<PresentPackSubPage>.animateDuration()

    /**
     * requireView throws if it is called before the view exists or after it is destroyed.
     */
    override fun onRootView(): View = requireView()


    /**
     * The parameter map is null for the first load and holds a tab's pair after a tab click. On
     * success, a null gift list becomes an empty list, and the user counts as VIP when vip > 0.
     * Missing yz and vip values reach FloatManager as 0. On failure, the server message is shown
     * and the banner is not requested. On cancel, the banner is still requested and a no-network
     * error is shown.
     */
    private fun requestInfo(p: Map<String, Any>? = null) {
        post("/package").addParams(p).asyncObj<PresentPackEntity>(ModulesClazz(PresentPackEntity::class.java)) {
            success {
                loadListDate(it.gift ?: emptyList())
                getGiftBanner()
                mTabHeader?.isUserVip = (it.user?.vip ?: 0) > 0
                FloatManager.getInstance().setFloat(it.user?.yz ?: 0, it.user?.vip ?: 0)

            }
            failure {
                mLoading?.errorText = it.msg
                mLoading?.showError()
            }
            cancel {
                getGiftBanner()
                mLoading?.errorText = Numb.context.getString(R.string.mythic_str_not_network)
                mLoading?.showError()
            }
        }

    }

}
