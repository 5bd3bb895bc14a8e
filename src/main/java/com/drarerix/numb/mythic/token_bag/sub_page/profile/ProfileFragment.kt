/*
 * Shows the player profile page: a header view above a list of function rows, filled from the
 * "/userMainCenter" endpoint each time the page becomes visible. onInitView builds the adapter and
 * attaches the header, and onSupportVisible calls getUserProfile. On success, getUserProfile hands
 * the response to upData, which refreshes the header, refills mList and notifies the adapter. Row
 * clicks are turned from list positions into mList indexes and dispatched by item id to child
 * fragments, to a cache clear with reload, or to a web action. mProfileBean stays null until
 * upData runs, and while it is null the loading and error states cover the page.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.profile

import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import android.widget.AdapterView
import android.widget.ListView

import com.blankj.utilcode.util.DebouncingUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.token_bag.sub_page.PresentPackSubPage
import com.drarerix.numb.mythic.token_bag.sub_page.profile.account_band.AccountBandSettingFragment
import com.drarerix.numb.mythic.token_bag.sub_page.profile.account_setting.AccountSettingFragment
import com.drarerix.numb.mythic.token_bag.sub_page.profile.password_setting.PasswordSettingFragment
import com.drarerix.numb.mythic.token_bag.sub_page.profile.sys_msg.SysMsgFragment
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.my_issue_history.MyHistoryFragment
import com.drarerix.numb.mythic.wouns.cus_views.statelayout.StateLayout
import com.drarerix.numb.mythic.wouns.staged.Staged
import com.drarerix.numb.mythic.wouns.ui.fragment.NBaseFragment
import com.drarerix.numb.mythic.wouns.utils.listview_adapter.CommonListviewAdapter
import com.drarerix.numb.mythic.wouns.utils.listview_adapter.ListviewViewHolder

import me.yokeyword.fragmentation.ISupportFragment

/**
 * 玩家主页
 */
class ProfileFragment : NBaseFragment(), PresentPackSubPage, AdapterView.OnItemClickListener {


    companion object {

        private const val TAG = "ProfileFragment"

        /**
         * The arguments are an empty Bundle, so nothing is passed to the new instance.
         */
        fun newInstance(): ProfileFragment {
            val args = Bundle()
            val fragment = ProfileFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Written by onPageOpenedStatus and read back by isPageOpened.
     */
    private var onViewOpened = false//界面属于打开状态
    /**
     * Last response passed to upData; while it is null, getUserProfile shows the loading spinner
     * and error states, and once it is set, later loads and failures leave the shown content in
     * place.
     */
    private var mProfileBean: UserProfileBean? = null

    private var mLoading: StateLayout? = null
    private var mListView: ListView? = null

    private var mListViewAdapter: CommonListviewAdapter<UserProfileFun>? = null
    private var mProfileHeaderView: ProfileHeaderView? = null

    /**
     * Passed to the adapter and refilled in place by upData; convert and onItemClick both index
     * into it.
     */
    val mList = mutableListOf<UserProfileFun>()


    override fun getLayoutId(): Int {
        return R.layout.mythic_profile_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
    }

    override fun onInitView(mRootView: View, savedInstanceState: Bundle?) {
        super.onInitView(mRootView, savedInstanceState)

        mLoading = mRootView.findViewById(R.id.mLoading)
        mListView = mRootView.findViewById(R.id.mListView)
        mProfileHeaderView = ProfileHeaderView(_mActivity)
        mLoading?.setNoBackground(true)

        // Row styling depends on position. With 3 rows, the divider mLine shows on rows 0 and 1,
        // mZone shows only on row 2, and the backgrounds are first, mid and end.
        mListViewAdapter = object : CommonListviewAdapter<UserProfileFun>(requireActivity(), R.layout.mythic_profile_fragment_item_list, mList) {
            override fun convert(helper: ListviewViewHolder?, item: UserProfileFun?, position: Int) {
                helper?.setImageByUrl(R.id.mAvatar, item?.images)
                    ?.setText(R.id.mTitle, item?.name)
                    ?.setText(R.id.mTitleEx, item?.description)
                    ?.setVisible(R.id.mLine, position in 0 until mList.size - 1)
                    ?.setVisible(R.id.mZone, position >= mList.size - 1)
                    ?.setBgResource(
                        R.id.mPanelView, when (position) {
                            // Checked before the last-row branch, so a one-row list gets the first
                            // background, no divider and a visible mZone.
                            0 -> {
                                R.drawable.mythic_profile_fragment_item_bg_first
                            }

                            mList.size - 1 -> {
                                R.drawable.mythic_profile_fragment_item_bg_end
                            }

                            else -> {
                                R.drawable.mythic_profile_fragment_item_bg_mid
                            }
                        }
                    )
            }
        }

        mListView?.adapter = mListViewAdapter
        // The header counts as a list position, which is why onItemClick subtracts
        // headerViewsCount.
        mListView?.addHeaderView(mProfileHeaderView)


        //内部消息
        mProfileHeaderView?.mIntoSysMsg = {
            if (DebouncingUtils.isValid(requireView())) {
                // DebouncingUtils rejects rapid repeat taps, so the same fragment is not started
                // twice.
                start(SysMsgFragment.newInstance())
            }
        }


        //点击Item
        mListView?.onItemClickListener = this

    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // 列表带有头部视图，需减去头部数量才是数据下标
        val index = position - (mListView?.headerViewsCount ?: 0)
        // A tap on the header gives index -1 and is ignored; with one header, position 3 maps to
        // mList[2].
        if (index >= 0) {
            val item = mList[index]
            when (item.id) {

                UserProfileFun.ACCOUNT_SETTING -> {
                    //账号设置
                    if (DebouncingUtils.isValid(view ?: requireView())) {
                        start(AccountSettingFragment.newInstance(item.name))
                    }
                }

                UserProfileFun.PASSWORD_SETTING -> {
                    //"密码设置"
                    if (DebouncingUtils.isValid(view ?: requireView())) {
                        start(PasswordSettingFragment.newInstance())
                    }

                }

                UserProfileFun.ACCOUNT_BAND_SETTING -> {
                    //管理绑定账号
                    if (DebouncingUtils.isValid(view ?: requireView())) {
                        start(AccountBandSettingFragment.newInstance())
                    }
                }

                UserProfileFun.CONTACT_SERVICE_SETTING -> {
                    //我的记录
                    if (DebouncingUtils.isValid(view ?: requireView())) {
                        start(MyHistoryFragment.newInstance(Numb.context.getString(R.string.mythic_m_on_line_issue)))
                    }
                }

                // Clears the cache and then reloads, so upData recomputes the size shown in this
                // row's description.
                UserProfileFun.ACache_SETTING -> {
                    //清理缓存
                    Staged.get().clear()
                    this.getUserProfile()

                }

                else -> {
                    // Any id not matched above is handled by webEvent.
                    webEvent(item)
                }
            }
        }
    }

    private fun webEvent(item: UserProfileFun) {
        // Only a non-null empty url stops here; a null url makes the check false, so onWebEvent
        // still runs.
        if (item.url?.isEmpty() == true) {
            return
        }
        item.onWebEvent(requireContext())

    }


    override fun pageId(): Int {
        return 4
    }

    override fun title(): Int {
        return R.string.mythic_gift_floating_profile
    }

    override fun icon(): Int {
        return R.drawable.mythic_gift_floating_profile
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()

        // Refetches on every visibility change, so returning from a child page shows fresh data.
        this.getUserProfile()
    }

    override fun onDestroy() {
        super.onDestroy()

        isInitView = false
        isLoaded = false
    }

    /**
     * normal的Fragment的界面开启状态
     */
    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        this.onViewOpened = mOpenedStatus
    }

    override fun isPageOpened(): Boolean {
        return onViewOpened
    }

    override fun onRootView(): View {
        return requireView()
    }

    override fun animateDuration(): Long {

        // This takes the default duration from PresentPackSubPage.
        return super<PresentPackSubPage>.animateDuration()
    }

    /**
     * 用户数据
     */
    private fun getUserProfile() {

        //获取用户数据
        if (mProfileBean == null) {
            // The spinner shows only before the first load; later reloads replace the content
            // silently when they succeed.
            mLoading?.showLoading()
        }

        "/userMainCenter".post().asyncObj(modulesClazz = ModulesClazz(UserProfileBean::class.java)) { resultCall ->
            resultCall.success { response: UserProfileBean? ->
                mLoading?.showContent()
                // upData runs for every success, including a null response, which leaves the list
                // empty.
                upData(response)
            }
            resultCall.failure {
                // Errors are shown only when nothing has been loaded yet; otherwise the previous
                // content stays visible.
                if (mProfileBean == null) {
                    mLoading?.setErrorTextEx(it.msg)
                    mLoading?.showError()
                }
            }
            resultCall.cancel {
                if (mProfileBean == null) {
                    // A cancelled request is reported with the no-network string rather than a
                    // server message.
                    mLoading?.setErrorTextEx(Numb.context.getString(R.string.mythic_str_not_network))
                    mLoading?.showError()
                }
            }
        }
    }

    private fun upData(response: UserProfileBean?) {
        mProfileBean = response
        mProfileHeaderView?.upData(response)
        mList.clear()
        // A null response or a null list leaves mList empty.
        mList.addAll(
            response?.list?.onEach {
                if (it.id == UserProfileFun.ACache_SETTING) {
                    // The description is recomputed from the current cache size on every load, so
                    // it reflects the clear done in onItemClick.
                    it.description = Formatter.formatFileSize(Numb.context, Staged.get().cacheSize())
                }
            }
                ?: listOf()
        )
        mListViewAdapter?.notifyDataSetChanged()
    }


}
