/*
 * Shows a set of sub-pages in a ViewPager2 driven by a bottom tab bar, with the `/config` response
 * deciding which pages appear and in what order. onInitView wires the views and starts the
 * request. On success, setViews fills the adapter and the tabs. On failure, the loading layout
 * shows an error, and its retry runs the request again. Tab clicks move the pager and swipes move
 * the bar, each side checking the current position first so they do not keep setting each other. A
 * global `page_index` callback lets other code switch to a page by its pageId.
 */
package com.drarerix.numb.mythic.token_bag.sub_page

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.token_bag.sub_page.bag.PresentPackFragment
import com.drarerix.numb.mythic.token_bag.sub_page.charge.StoreExChangeV2Fragment
import com.drarerix.numb.mythic.token_bag.sub_page.profile.ProfileFragment
import com.drarerix.numb.mythic.token_bag.sub_page.service.ServiceV2Fragment
import com.drarerix.numb.mythic.token_bag.sub_page.vip.VipFrameFragment
import com.drarerix.numb.mythic.wouns.cus_views.bottom_bar.BottomBar
import com.drarerix.numb.mythic.wouns.cus_views.bottom_bar.BottomBarTab
import com.drarerix.numb.mythic.wouns.cus_views.loading_layout.LoadingLayout
import com.drarerix.numb.mythic.wouns.ui.fragment.NBaseFragment
import com.drarerix.numb.mythic.wouns.utils.GameConfigBean
import com.drarerix.numb.mythic.wouns.utils.callback.CallbackManager
import com.drarerix.numb.mythic.wouns.utils.callback.IGlobalCallback

class PresentPackFrameFragment: NBaseFragment(), BottomBar.OnTabSelectedListener {

    companion object {

        /**
         * Key for the CallbackManager callback only; the fragment argument uses the separate key
         * "mPageIndex".
         */
        const val PAGE_INDEX = "page_index"

        private const val TAG = "PresentPack"

        /**
         * mPageIndex is a page id compared with pageId(), not a tab position; onCreate reads it
         * back.
         */
        fun newInstance(mPageIndex: Int): PresentPackFrameFragment {
            val args = Bundle()
            args.putInt("mPageIndex", mPageIndex)
            val fragment = PresentPackFrameFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private var mBottomBar: BottomBar? = null

    private var mViewPager: ViewPager2? = null

    /**
     * Pages currently shown, in tab order; setViews rebuilds it and the page_index callback
     * searches it.
     */
    private val mFragments: MutableList<NBaseFragment> = arrayListOf()

    private var mLayout: LoadingLayout? = null

    /**
     * Tab position to select once config loads; if no shown page has id mPageIndex, it keeps its
     * earlier value, 0 at first.
     */
    private var mShowIndex: Int = 0

    private var mAdapter: ViewPagerAdapter? = null

    private var mPageIndex: Int = 1

    /**
     * The "page_index" callback this fragment's view registered, dropped with that view.
     */
    private var mPageIndexCallback: IGlobalCallback<Any?>? = null

    /**
     * Each call builds new instances, so every successful request hands the adapter fresh
     * fragments.
     */
    private fun pageLs(): List<NBaseFragment> = listOf(
        PresentPackFragment.newInstance(),
        ServiceV2Fragment.newInstance(),
        StoreExChangeV2Fragment.newInstance(),
        VipFrameFragment.newInstance(),
        ProfileFragment.newInstance(),
    )

    /**
     * Used while the user is logged out, leaving only the service page as a candidate.
     */
    private fun pageLsV2(): List<NBaseFragment> = listOf(
        ServiceV2Fragment.newInstance(),
    )

    private fun requestInfo() {
        mLayout?.showLoading()
        post("/config").asyncObj(null, ModulesClazz(GameConfigBean::class.java)) {

            // Content is shown before the result is checked, so a failure then swaps it for the
            // error view.
            mLayout?.showContent()

            it.success {
                setViews(this)
            }
            it.failure {
                mLayout?.showError()
            }
        }
    }

    private fun setViews(mBean: GameConfigBean) {
        val ls: List<NBaseFragment> = if (Numb.userEvent().isLogOut()) pageLsV2() else pageLs()
        // A rebuilt view gets the config again; the pages of the earlier view are dropped.
        mFragments.clear()
        // Order follows buttonConfigLs, not pageLs: config ids [3, 1] put the page with id 3 on
        // the first tab. Ids with no matching page, and entries marked hidden, are skipped.
        for (next in mBean.buttonConfigLs) {
            for (sub in ls) {
                // Every page must implement PresentPackSubPage, or this cast throws.
                if ((sub as PresentPackSubPage).pageId() == next.id && !next.isOnHide) {
                    mFragments.add(sub)
                }
            }
        }

        // Keys are page ids as strings; the map is used only to decide each tab's badge
        // visibility.
        val map = Numb.getConfigurator().getGameReadSatu()?.toMap() ?: emptyMap<String, String>()

        // This local counter counts tab positions from 0. The field is set only when a page's id
        // equals mPageIndex.
        var mShowIndex = 0

        mBottomBar?.clears()
        mFragments.forEach {

            // With mPageIndex 2 and shown page ids [1, 2, 4], the field becomes 1.
            if (mPageIndex == (it as PresentPackSubPage).pageId()) {
                this.mShowIndex = mShowIndex
            }

            mShowIndex++
            _mActivity?.also { activity ->
                mBottomBar?.addItem(
                    BottomBarTab(activity)
                        .setIconRes(it.icon())
                        .setTitleRes(it.title())
                        .apply {
                            // The badge is hidden only for the exact value "0"; a missing key
                            // yields null and so shows it.
                            setUnreadCountVisible(map[it.pageId().toString()] != "0")
                        }
                )
            }
        }
        // The adapter removes its old fragments before taking this list.
        mAdapter?.addAll(mFragments)
        mBottomBar?.setOnTabSelectedListener(this)
        // The listener is attached first, so if the bar reports this selection, onTabSelected
        // moves the pager to the same position.
        mBottomBar?.setCurrentItem(this.mShowIndex)
    }

    override fun getLayoutId(): Int {
        return R.layout.mythic_gift_bag_v2_frame_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to 1 both when there are no arguments and when the key is absent.
        mPageIndex = arguments?.getInt("mPageIndex", 1) ?: 1
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewPager?.unregisterOnPageChangeCallback(changeCallback)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removed only while it is still this view's own, not one that a newer screen registered.
        if (CallbackManager.getInstance().getCallback(PAGE_INDEX) === mPageIndexCallback) {
            CallbackManager.getInstance().removeCallback(PAGE_INDEX)
        }
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)

        mBottomBar = view.findViewById(R.id.mBottomBar)
        mViewPager = view.findViewById(R.id.mViewPager)
        mLayout = view.findViewById(R.id.mLayout)

        mAdapter = ViewPagerAdapter(this)

        mViewPager?.adapter = mAdapter
        mViewPager?.setPageTransformer(ViewPagerTransformer())
        mViewPager?.registerOnPageChangeCallback(changeCallback)
        mLayout?.setMRetryListener {
            requestInfo()
        }

        requestInfo()

        // Logged-out users also lose the view with id mBottomFBar.
        if (Numb.userEvent().isLogOut()) {
            view.findViewById<View>(R.id.mBottomFBar)?.visibility = View.GONE
        }

        // Any value that is not an Int, or an id not among the shown pages, gives -1 and is
        // ignored, as is the tab already current.
        CallbackManager.getInstance().addCallback(PresentPackFrameFragment.PAGE_INDEX) { o ->
            val find = mFragments.indexOfFirst {
                val pageIndex = (it as PresentPackSubPage).pageId()
                return@indexOfFirst (o is Int) && (pageIndex == o)
            }
            Log.d(TAG, "index: $find")
            if (find == -1 || find == mBottomBar?.currentItemPosition) return@addCallback
            mBottomBar?.setCurrentItem(find)
        }
        // Read back right after adding, so onDestroyView can compare by identity.
        mPageIndexCallback = CallbackManager.getInstance().getCallback(PAGE_INDEX)
    }

    private val changeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Runs on swipes; skipping a position the bar already shows keeps the bar and pager
            // from selecting each other again.
            if ((mBottomBar?.currentItemPosition ?: -1) != position) {
                mBottomBar?.setCurrentItem(position)
            }
        }
    }

    override fun onTabReselected(position: Int) {}

    override fun onTabSelected(position: Int, prePosition: Int) {
        if ((mViewPager?.currentItem ?: -1) != position) {
            // false jumps straight to the page without smooth scrolling.
            mViewPager?.setCurrentItem(position, false)
        }
    }

    override fun onTabUnselected(position: Int) {}
}
