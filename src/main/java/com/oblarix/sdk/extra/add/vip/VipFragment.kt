/*
 * Shows a VIP purchase page and keeps it in step with the network and the user's plan choice. Each
 * time the fragment becomes visible, requestData either redraws from the cached VipInfo or posts
 * to "/vipList" while swapping the loading and content views. updateView then fills the header,
 * user and tips views and hands the price plans to a horizontal list. selectedPos links the list,
 * the price header and the open button: a click updates it, notifyPrice reformats the header, and
 * sendTo passes the chosen plan to onSendTo and sets isSendTo so the next visit fetches fresh
 * data.
 */
package com.oblarix.sdk.extra.add.vip

import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.webkit.URLUtil
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.example.game.network.ext.req
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.wouns.ui.fragment.NBaseFragment
import com.drarerix.numb.mythic.wouns.utils.JssSpannableString
import com.drarerix.numb.mythic.wouns.utils.goneAlphaAnimation
import com.drarerix.numb.mythic.wouns.utils.netUrl
import com.drarerix.numb.mythic.wouns.utils.visibleAlphaAnimation
import com.oblarix.sdk.extra.add.PriceListItem
import com.oblarix.sdk.extra.add.VipInfo
import com.oblarix.sdk.extra.add.helper.SdkWQuickDslAdapter
import com.oblarix.sdk.extra.add.helper.requireAdapter

class VipFragment : NBaseFragment() {


    companion object {
        private const val TAG = "VipFragment"
        /**
         * The fragment is created with an empty arguments Bundle, so it reads no start-up
         * parameters.
         */
        fun newInstance(): VipFragment {
            val args = Bundle()
            val fragment = VipFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.tingle_vip_fragment

    private var mAvatar: android.widget.ImageView? = null
    private var userName: android.widget.TextView? = null
    private var des: android.widget.TextView? = null
    private var mOpen: android.widget.TextView? = null
    private var mDeals: View? = null
    private var mTips: android.widget.TextView? = null
    private var mList: androidx.recyclerview.widget.RecyclerView? = null
    private var mContent: View? = null
    private var mVipGift: View? = null
    private var mLoading: View? = null

    private var mHeaderText: android.widget.TextView? = null
    private var mPrice: android.widget.TextView? = null
    private var txt: android.widget.TextView? = null
    private var txt2: android.widget.TextView? = null
    private var mDealsTxt: android.widget.TextView? = null
    private var mErrorTxt:android.widget.TextView? = null
    private var mTipsContent:android.widget.TextView? = null
    /**
     * Index into the adapter's plan list, shared by item binding, notifyPrice and sendTo; it
     * starts at 0 and is not reset when the list data changes.
     */
    private var selectedPos = 0
    /**
     * Set after a purchase is handed off, so requestData bypasses the cached VipInfo on the next
     * visit and refetches.
     */
    private var isSendTo = false

    /**
     * Non-null while the agreement popup is showing; toWeb uses it to refuse opening a second one.
     */
    private var mVipDealPop: VipDealPop? = null

    fun title(): Int {
        return R.string.vip_tab
    }

    fun icon(): Int {
        return R.drawable.vip_tab_icon_selector
    }

    fun layoutId(): Int {
        return R.layout.fragment_vip_frame
    }

    fun pageId(): Int {
        return 5
    }


    fun loadInId(): Int = R.id.mPanels


    /**
     * Converts using the activity's display density, for example 12dp becomes 36px at density 3.0,
     * so it needs an attached activity.
     */
    private fun convertDpToPixel(dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            requireActivity().resources.displayMetrics
        )
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mVipGift = view.findViewById(R.id.mVipGift)
        txt2 = view.findViewById(R.id.txt2)
        mPrice = view.findViewById(R.id.mPrice)
        mErrorTxt = view.findViewById(R.id.mErrorTxt)
        mHeaderText = view.findViewById(R.id.mHeaderText)
        txt = view.findViewById(R.id.txt)
        mAvatar = view.findViewById(R.id.mAvatar)
        userName = view.findViewById(R.id.userName)
        des = view.findViewById(R.id.des)
        mOpen = view.findViewById(R.id.mOpen)
        mDealsTxt = view.findViewById(R.id.mDealsTxt)
        mDeals = view.findViewById(R.id.mDeals)
        mTips = view.findViewById(R.id.mTips)
        mTipsContent = view.findViewById(R.id.mTipsContent)
        mList = view.findViewById(R.id.mList)
        mLoading = view.findViewById(R.id.mLoading)
        mContent = view.findViewById(R.id.mContent)
        mHeaderText?.setText(title())

        // The plan list is given a fixed height of 120dp before its first layout.
        var pixel = convertDpToPixel(120f).toInt()

        mList?.apply {
            layoutParams = layoutParams?.apply {
                height = pixel
            }
        }
        mList?.parent?.requestDisallowInterceptTouchEvent(true)
        // Measuring up front gives measuredWidth and measuredHeight values that item binding reads
        // to size each card before the list has been laid out.
        mList?.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        mList?.apply {

            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            setHasFixedSize(true)

            val mAdapter = SdkWQuickDslAdapter<PriceListItem>()
            // The clicked index becomes the selected plan. The price header is then refreshed and
            // every item is rebound, because each item's selected state compares its position with
            // selectedPos.
            mAdapter.addItemClick { position, _, ls ->

                selectedPos = position
                notifyPrice()
                mAdapter.notifyItemRangeChanged(0, ls?.size ?: 0)
            }
            val fragment = this@VipFragment


            // Each card shows the name, an optional description badge, a price made of currency
            // and amount joined by a narrow no-break space (currency shrunk to size 12, amount
            // bold), a struck-through old price and the discount text.
            mAdapter.bindData(R.layout.tingle_vip_fragment_item) { holder, item, ls ->
                val currency = item.mVipInfo?.currency ?: ""
                // The visible width is split among at most three cards; with more plans the list
                // scrolls horizontally.
                var sharing = ls.size
                if (ls.size < 3) {
                    sharing = ls.size
                } else sharing = 3

                var padding = fragment.convertDpToPixel(12f).toInt()
                // Example: measuredWidth 900, padding 36px and three or more plans give 900 - 2*36
                // = 828 and cards 276px wide; with two plans, 864 and 432px. Math.max keeps the
                // width at zero or above when the list is unmeasured.
                var max = Math.max(
                    0,
                    (fragment.mList?.measuredWidth ?: 0) - (sharing - 1) * padding
                )
                var divide = max / sharing
                // Card height follows the list's measured height, falling back to the 120dp value
                // only when mList is null; the card is marked selected when its layout position
                // equals selectedPos.
                holder.setViewLayoutParam(R.id.mItems, FrameLayout.LayoutParams(divide, fragment.mList?.measuredHeight ?: pixel)
                    .apply {
                        marginEnd = padding
                    })?.setViewSelect(
                    R.id.mItems,
                    fragment.selectedPos == holder?.layoutPosition
                )?.setText(R.id.name, item.name ?: "")?.setText(R.id.mJiao, item.description)
                    ?.setViewVisible(R.id.mJiao, (item?.description ?: "").length > 0)
                    ?.setText(
                        R.id.price,
                        JssSpannableString(
                            fragment.requireActivity(),
                            "${currency}\u202f${item.price ?: ""}"
                        ).first(currency).size(12)
                            .first(item.price ?: "").bold()
                    )?.setText(
                        R.id.old_price,
                        JssSpannableString(fragment.requireActivity(), (item?.oldPrice ?: ""))
                            .first(item.oldPrice ?: "").strikethrough()
                    )?.setText(R.id.discount_info, item.discountInfo ?: "")
            }
            adapter = mAdapter
        }
        // Each click flips the deals view's selected state.
        mDeals?.setOnClickListener {
            it.isSelected = !it.isSelected
        }
        mOpen?.setOnClickListener { sendTo() }
        mVipGift?.setOnClickListener { toVipGift() }
    }

    private var mVipInfo: VipInfo? = null
    /**
     * Clears the cached VipInfo and resets the inherited init and load flags, so a recreated view
     * starts from a fresh request.
     */
    override fun onDestroy() {
        super.onDestroy()
        mVipInfo = null
        isInitView = false
        isLoaded = false
    }

    /**
     * Builds the header as currency, price, then "/" and period, for example "$9.99/month", with
     * the currency and "/month" at size 12 and the price bold. When selectedPos is outside the
     * data, the text is left unchanged.
     */
    private fun notifyPrice() {
        var ls = mList?.requireAdapter<PriceListItem>()?.data ?: emptyList()
        if (selectedPos < ls.size && selectedPos >= 0) {
            var item = mList?.requireAdapter<PriceListItem>()?.getItem(selectedPos)
            var price = item?.price ?: ""
            var periodType = item?.periodType ?: ""
            mPrice?.text = JssSpannableString(
                requireActivity(), "${item?.mVipInfo?.currency ?: ""}$price/$periodType"
            ).first(item?.mVipInfo?.currency ?: "").size(12)
                .first("/$periodType").size(12)
                .first(price).bold()
        }
    }

    /**
     * Assigned by the host to receive the VipInfo carrying the chosen plan; the default does
     * nothing.
     */
    var onSendTo: (vipInfo: VipInfo?) -> Unit = {}

    /**
     *
     * 开通
     */
    private fun sendTo() {
        // Nothing happens until the plans have loaded. When mVipInfo is null, the selector is not
        // set and the callback receives null.
        var data = mList?.requireAdapter<PriceListItem>()?.data ?: emptyList()
        if (data.isNotEmpty()) {
            mVipInfo?.also {
                it.selector = data[selectedPos]
            }
            onSendTo(mVipInfo)
            isSendTo = true
        }


    }

    /**
     * Called when the gift view is clicked; the host supplies the behaviour, and by default
     * nothing happens.
     */
    var toVipGift: () -> Unit = {

    }

    private fun toWeb(path: String, title: String) {
        if (mVipDealPop != null) return
        mVipDealPop = VipDealPop(requireActivity())
        mVipDealPop?.mUrl = path
        mVipDealPop?.mTitle = title
        mVipDealPop?.also {
            XPopup.Builder(requireActivity())
                .setPopupCallback(object : SimpleCallback() {
                    // Clearing the reference when the popup is dismissed lets toWeb open it again.
                    override fun onDismiss(popupView: BasePopupView?) {
                        super.onDismiss(popupView)
                        mVipDealPop = null
                    }
                }).asCustom(it).show()
        }
    }

    /**
     *
     * 监听页面切换
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        // Runs on every visibility change, so switching back to this page redraws from the cache
        // or reloads.
        requestData()

    }

    /**
     *
     * 数据请求
     */
    private fun requestData() {
        // The cache is reused only when no purchase was started since the last fetch.
        if (null != mVipInfo && !isSendTo) {
            updateView(mVipInfo!!)
            return
        }
        mLoading?.visibleAlphaAnimation()
        mContent?.goneAlphaAnimation()
        var fragment = this@VipFragment
        "/vipList".post()
            .asyncObj(null, ModulesClazz(VipInfo::class.java)) { response ->
                fragment.mLoading?.goneAlphaAnimation()
                fragment.mContent?.visibleAlphaAnimation()
                response.success {
                    // A successful fetch clears the purchase flag, so later visits reuse this
                    // result.
                    isSendTo = false
                    fragment.mVipInfo = it
                    Log.d(TAG, "requestData: ${it}")
                    updateView(it)
                }
                response.failure {
                    fragment.mContent?.goneAlphaAnimation()
                    fragment.mErrorTxt?.let { mErrorTxt ->
                        mErrorTxt.visibleAlphaAnimation()
                        mErrorTxt.text = it.msg
                    }
                }
            }
    }

    /**
     *
     * 商品页面
     */
    private fun updateView(vipInfo: VipInfo) {
        txt2?.text = vipInfo.priceList?.title
        txt?.text = vipInfo.pack
        mAvatar?.netUrl(vipInfo.user?.userAvatarImages ?: "")
        userName?.text = vipInfo?.user?.nick
        des?.text = vipInfo.tips
        mOpen?.text = vipInfo.priceList?.btn
        // Each content entry is shown on its own line; a null list gives empty text.
        mTipsContent?.text = (vipInfo.content ?: emptyList()).joinToString("\n")
        mTips?.text = vipInfo.title
        var list = vipInfo.priceList?.list ?: emptyList()
        // Each plan gets a reference back to its VipInfo so item binding and notifyPrice can read
        // the currency.
        list.forEach {
            it.mVipInfo = vipInfo
        }
        mList?.requireAdapter<PriceListItem>()?.addDataLs(list.toMutableList())
        // Called after the new data is in place so the header matches the plan at selectedPos.
        notifyPrice()
        var agree = (vipInfo.priceList?.agree ?: "")
        var agree1 = vipInfo.priceList?.agree1 ?: ""
        // The agreement line is agree followed by agree1; only the agree1 part is coloured and
        // clickable.
        var text = "${agree}${agree1}"
        mDealsTxt?.text = JssSpannableString(requireActivity(), text).first(agree1)
            .textColor(R.color.vip_color1)
            .onClick(
                mDealsTxt ?: TextView(requireActivity()),
                R.color.vip_color1
            ) {
                // An http or https agree2 is used as it stands; any other value goes through
                // req.webUrl() before it is opened.
                var url = vipInfo.priceList?.agree2 ?: ""
                if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
                    url = vipInfo.priceList?.agree2 ?: ""
                    url = url.req.webUrl()
                }
                // The popup uses the clickable agree1 text as its title.
                toWeb(url, agree1)
            }
    }
}
