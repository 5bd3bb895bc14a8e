/*
 * Builds a payment screen: it fetches the options from "/payMain", shows the chosen account type
 * in a fixed header and that type's amounts as a six-column grid, and sends the finished request
 * to "/payAddNew". The header (mListHeader) owns the selection. The grid, the count controls and
 * the custom-amount popups all change the shared ChargeItem objects, then tell the header to add
 * the item and recompute money. Custom amounts are first converted through "/payRate", and their
 * row is reset if that fails. The submit button is enabled only when the selected type has chosen
 * items and the list footer panel holds at least one image. Submitting uploads those images first
 * and then posts the URLs with the selection.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.charge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.google.gson.JsonParser
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.token_bag.sub_page.charge.bean.ChargeBean
import com.drarerix.numb.mythic.token_bag.sub_page.charge.bean.ChargeItem
import com.drarerix.numb.mythic.token_bag.sub_page.charge.viewholder.ChargeFragmentHeader
import com.drarerix.numb.mythic.utils_extra.view_poss.ChargeFragmentFooterViewPanel
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelProxy
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelRootView
import com.drarerix.numb.mythic.wouns.list.ls.NBaseViewHolder
import com.drarerix.numb.mythic.wouns.ui.fragment.SimpleListFragment
import com.drarerix.numb.mythic.wouns.utils.ToastView

class ChargeFragment : SimpleListFragment<ChargeItem>(), ViewPanelProxy, OnItemChildClickListener {

    /**
     * Null until the first successful load. It is set only in onFills, after each type's
     * preselection, and the header reads it through mChargeBeanSupplier rather than a copy.
     */
    private var mChargeBean: ChargeBean? = null

    /**
     * Holds the selected account type and its chosen items; containItem decides which grid cells
     * convertItem draws as selected.
     */
    internal var mListHeader: ChargeFragmentHeader? = null
    /**
     * Created in addHeaderAndFooterInList, not onInitView. Until then handOverBtnRefresh counts it
     * as zero images, so the submit button stays unselected.
     */
    private var mFooterViewHolder: ChargeFragmentFooterViewPanel? = null
    private var mHandOver: View? = null
    /**
     * Set once the description popup has been shown, so a later reload through onNetRequest does
     * not open it again for this fragment instance.
     */
    private var isShowDesPop: Boolean = false

    companion object {

        private const val TAG = "ChargeFragment"

        private const val spanCount = 6

        fun newInstance() = ChargeFragment().apply {
            arguments = Bundle()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        // Paging is off, so the whole grid comes from the single "/payMain" response.
        isEnableLoadMore = false
        isAlwaysRefresh = false
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)



        // nav
        addFixedHeader(R.layout.mythic_charge_fragment_header)
        view.findViewById<TextView>(R.id.mNavBack)?.apply {
            setText(R.string.mythic_gift_floating_charge)
        }?.setOnClickListener {
            pop()
        }

        // With both flags false, the header and footer views take a full row in the grid instead
        // of sitting in one of the six cells.
        mAdapter?.headerViewAsFlow = false
        mAdapter?.footerViewAsFlow = false
        // Taps on these child views go to onItemChildClick, and taps elsewhere on a cell go to
        // onItemClick.
        mAdapter?.addChildClickViewIds(
                R.id.mCusLay, R.id.dis_num, R.id.add_num, R.id.num_text
        )
        mAdapter?.setOnItemChildClickListener(this)

        mRecyclerView?.itemAnimator?.apply {
            // Every count change redraws the whole adapter through notifyItem, and a zero change
            // duration stops each redraw from cross-fading the cells.
            changeDuration = 0
        }

        // The bean is passed as a lambda so the header always reads the current mChargeBean,
        // including the one assigned after it was built.
        mListHeader = ChargeFragmentHeader(_mActivity).apply {
            mChargeBeanSupplier = {
                mChargeBean
            }
        }.also {
            headerFixed?.addView(it)
        }

        // Runs when the header's account type changes: it shows that type's moneyList, jumps to
        // the top and rechecks the submit button. A negative index means nothing is selected, and
        // the grid is left as it was.
        mListHeader?.mCallback = {
            mListHeader?.accountTypeListIndexOfSelected()?.let { index ->
                if (index >= 0) {
                    loadListDate(mChargeBean?.info?.accountTypeList?.get(index)?.moneyList)
                }
            }
            if (mAdapter?.data?.isNotEmpty() == true) {
                mRecyclerView?.scrollToPosition(0)
            }
            handOverBtnRefresh()
        }


        addFixedFoot(R.layout.mythic_charge_fragment_footer_submit)
        mHandOver = footerFixed?.findViewById<View>(R.id.mHandOver)?.apply {
            setOnClickListener {
                // Debouncing keeps a fast double tap from starting two uploads and two
                // submissions.
                if (DebouncingUtils.isValid(it)) {
                    onHandOver()
                }
            }
        }

        // A loading overlay, shown by onHandOver and hidden again in every submitted callback.
        addFixedContent(R.layout.mythic_charge_fragment_footer_submit_loading)
        mContent?.isVisible = false


        addBagLayout(R.layout.mythic_cs_bg_layout)
    }


    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(_mActivity, spanCount)
    }

    override fun getItemLayout(): Int = R.layout.mythic_charge_fragment_list_item

    /**
     * Custom items show mCusLay with their entered money, other items show the count controls. The
     * selected state comes from the header, not from the item.
     */
    override fun convertItem(holder: NBaseViewHolder?, item: ChargeItem) {
        holder?.setText(R.id.textMoney, item.name)?.setText(R.id.mValueTv, item.onMoney())?.setText(R.id.num_text, item.goodsNumText())
                ?.setText(R.id.mCusTv, item.money.toString())?.setViewVisible(R.id.mCusLay, item.isCus)?.setViewVisible(R.id.num_lay, !item.isCus)?.setViewSelect(R.id.mItemPanel, mListHeader?.containItem(item) ?: false)
    }


    /**
     * Adapter positions include header views, so the data index is position minus
     * headerLayoutCount; with one header, position 3 is item 2. The raw position is kept in ui_pos
     * so upDataCus can refresh that row later. Tapping a chosen item removes it and resets its
     * count to 0, and tapping any other item adds it.
     */
    override fun onItemClick(adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        (position - (mAdapter?.headerLayoutCount ?: 0)).let { cusIndex ->
            if (cusIndex < (mAdapter?.data?.size ?: 0)) {
                val item = mAdapter?.getItem(cusIndex)
                item?.ui_pos = position
                // a custom item without an amount asks for one first
                if (item != null && item.isCus && item.isCusMoneyZero()) {
                    // The early return skips handOverBtnRefresh; the button is rechecked by
                    // upDataCus once an amount arrives.
                    setCustom(item)
                    return
                }

                if (mListHeader?.containItem(item) == true) {
                    mListHeader?.removeItem(item)
                    item?.goods_num = 0
                } else {
                    mListHeader?.addItem(item)
                }

                mListHeader?.upDataMoney(item)

                notifyItem(item)
            }
        }

        handOverBtnRefresh()
    }

    /**
     * Uses the same header offset as onItemClick. Each branch changes the item first and then
     * calls addItem and upDataMoney, so the header's total always matches the new count.
     */
    override fun onItemChildClick(adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, view: View, position: Int) {

        (position - (mAdapter?.headerLayoutCount ?: 0)).let { cusIndex ->
            if (cusIndex < (mAdapter?.data?.size ?: 0)) {
                val item = mAdapter?.getItem(cusIndex)
                item?.ui_pos = position
                when (view.id) {
                    R.id.add_num -> {
                        // Incrementing also adds the item, so "+" on an unchosen row selects it
                        // with a count of 1.
                        item?.let { it.goods_num = it.goods_num + 1 }
                        mListHeader?.addItem(item)
                        mListHeader?.upDataMoney(item)
                        notifyItem(item)
                    }
                    R.id.dis_num -> {
                        // A row that is not chosen (count 0) has nothing to take away, so it stays
                        // out of the selection.
                        if (item == null || item.goods_num == 0) return
                        item.goods_num = item.goods_num - 1
                        mListHeader?.addItem(item)
                        mListHeader?.upDataMoney(item)
                        notifyItem(item)
                    }
                    R.id.num_text -> {
                        if (DebouncingUtils.isValid(view)) {
                            // The popup is opened in goods-count mode. Whatever text it holds on
                            // dismiss becomes the item's goodsNum, and then the header recomputes
                            // money.
                            var inputPop = NumberInputPop(_mActivity).apply {
                                mSelectedItem = item
                                mType = NumberInputPop.GoodsNum
                            }
                            XPopup.Builder(_mActivity).hasStatusBar(false).hasNavigationBar(false).maxWidth(requireView().width).autoOpenSoftInput(true).setPopupCallback(object : SimpleCallback() {
                                override fun onDismiss(popupView: BasePopupView?) {
                                    super.onDismiss(popupView)
                                    item?.goodsNum = inputPop.text
                                    mListHeader?.addItem(item)
                                    mListHeader?.upDataMoney(item)
                                    notifyItem(item)
                                }
                            }).asCustom(inputPop).show()
                        }
                    }
                    R.id.mCusLay -> {
                        if (DebouncingUtils.isValid(view)) {
                            // Opens the same amount popup as tapping an empty custom item, so an
                            // existing custom amount can be replaced.
                            setCustom(item)
                        }
                    }
                }
            }
        }
    }

    /**
     * Shown after each successful load, but only the first time, with the loaded bean passed in
     * for its content.
     */
    private fun showDesPop() {
        if (isShowDesPop) {
            return
        }
        isShowDesPop = true

        ChargeFragmentDesPop(_mActivity).apply {
            mChargeBean = this@ChargeFragment.mChargeBean
        }.also {
            XPopup.Builder(_mActivity).hasStatusBar(false).hasNavigationBar(false).hasBlurBg(true).asCustom(it).show()
        }


    }

    /**
     * The button is selected only when the current type has at least one chosen item and the
     * footer holds at least one image. For example, two chosen items and no image leave it
     * unselected.
     */
    private fun handOverBtnRefresh() {
        val i = mFooterViewHolder?.getImgSize() ?: 0
        val type = mListHeader?.accountTypeSelectedItem()
        mHandOver?.isSelected = (type?.chargeItemSelectedList?.isNotEmpty() ?: false) && i > 0
    }

    /**
     * The amount popup without a goods-count type. Dismissing it with empty text sends nothing and
     * leaves the item unchanged.
     */
    private fun setCustom(item: ChargeItem?) {
        var inputPop = NumberInputPop(_mActivity).apply {
            mSelectedItem = item
        }
        XPopup.Builder(_mActivity).hasStatusBar(false).hasNavigationBar(false).maxWidth(requireView().width).autoOpenSoftInput(true).setPopupCallback(object : SimpleCallback() {
            override fun onDismiss(popupView: BasePopupView?) {
                super.onDismiss(popupView)
                if (inputPop.text.isNotEmpty()) {
                    upDataCus(inputPop.text, item)
                }
            }
        }).asCustom(inputPop).show()
    }

    /**
     * With an empty selection it only shows a toast. Otherwise it shows the overlay, uploads the
     * footer's images and passes the resulting list to submitted.
     */
    private fun onHandOver() {
        val type = mListHeader?.accountTypeSelectedItem()
        val list = type?.chargeItemSelectedList
        if (list?.isEmpty() == true) {
            ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.mythic_game_leve))
            return
        }
        mContent?.isVisible = true
        mFooterViewHolder?.uploadImg {
            submitted(it)
        }
    }

    /**
     * On success the header and footer are shown and the grid is filled. On failure or cancel both
     * are hidden so only the error view remains, with the server message or a no-network text.
     */
    override fun onNetRequest() {
        post("/payMain").asyncObj(null, ModulesClazz<ChargeBean>(ChargeBean::class.java)) {
            successRaw {
            }
            success {
                onFills(it)
                mListHeader?.isVisible = true
                footerFixed?.isVisible = true
                showDesPop()
            }
            failure {
                mLoading?.mErrorText = it.msg
                mLoading?.showError()
                mListHeader?.isVisible = false
                footerFixed?.isVisible = false
            }
            cancel {
                mLoading?.mErrorText = Numb.getContext().getString(R.string.mythic_str_not_network)
                mLoading?.showError()
                mListHeader?.isVisible = false
                footerFixed?.isVisible = false
            }
        }
    }

    /**
     * For each account type, the first item that is not custom is added to that type's selection,
     * and every item in a non-empty list gets the type as its parent.
     */
    private fun onFills(response: ChargeBean?) {
        // preselect the first non-custom item of each account type
        response?.info?.accountTypeList?.forEach { type ->
            type.moneyList?.let {
                if(!it.isEmpty()) {
                    for (item in it) {
                        if (!item.isCus) {
                            type.addItem(item)
                            break
                        }
                    }
                    for (item in it) {
                        item.parent = type
                    }
                }
            }
        }
        // Assign the bean only after preselection, because the header reads it through
        // mChargeBeanSupplier when upData runs.
        mChargeBean = response
        mListHeader?.upData()
    }

    /**
     * Without a custom item, pay_id is each chosen item's "payId:count" joined by commas, for
     * example "12:2,15:1". With a custom item, pay_id is only that item's payId and money is its
     * entered amount; without one, money is empty. Image URLs are sent comma-joined.
     */
    private fun submitted(imgLs: List<String>) {
        val type = mListHeader?.accountTypeSelectedItem()
        val list = type?.chargeItemSelectedList
        val ids = ArrayList<String>()
        list?.forEach {
            ids.add(it.payId() + ":" + it.goodsNumText())
        }
        val cusItem = type?.cusItem()
        var payIds = if (cusItem == null) {
            ids.joinToString(",")
        } else {
            type?.cusItem()?.payId() ?: ""
        }
        post("/payAddNew")
                .addParam("transfer_id", type?.transfer_id ?: "")
                .addParam("pay_id", payIds)
                .addParam("money", (type?.cusItem()?.mCusMoney ?: ""))
                .addParam("pic", imgLs.joinToString(","))
                .asyncJsonString(requireContext()) {
                    successRaw {
                        // On success the overlay is hidden, the footer images are cleared and the
                        // screen closes.
                        mContent?.isVisible = false
                        mFooterViewHolder?.clear()
                        pop()
                        ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.mythic_send_success))
                    }
                    failure {
                        mContent?.isVisible = false
                        ToastView.toastInfo(_mActivity, it.msg)
                    }
                    cancel {
                        mContent?.isVisible = false
                        ToastView.toastInfo(_mActivity, Numb.getContext().getString(R.string.mythic_str_not_network))
                    }
                }
    }

    /**
     * Converts a typed custom amount for the selected type's currency. The item keeps the amount
     * only after the reply parses. On a parse error, a failure or a cancel, the amount and rate
     * are cleared (the unit is kept) and that row is redrawn through ui_pos.
     */
    internal fun upDataCus(text: String, mItem: ChargeItem?) {
        val type = mListHeader?.accountTypeSelectedItem()
        post("/payRate")
                .addParam("currency", type?.currency ?: "")
                .addParam("money", text)
                .asyncJsonString(_mActivity) {
                    successRaw {
                        try {
                            // The reply must have an "info" object with "usdMoney" and
                            // "currencyUsd"; if any of these is missing, an exception is thrown
                            // and the catch below resets the item.
                            val obj = JsonParser().parse(it).asJsonObject.get("info").asJsonObject
                            val usdStr = obj.get("usdMoney").asString
                            val unitStr = obj.get("currencyUsd").asString
                            mItem?.apply {
                                mCusMoney = text
                                mCusMoneyRate = usdStr
                                mCusMoneyUnit = unitStr
                            }
                            mListHeader?.addItem(mItem)
                            mListHeader?.upDataMoney(mItem)
                            notifyItem(mItem)
                            handOverBtnRefresh()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            mItem?.mCusMoney = ""
                            mItem?.mCusMoneyRate = ""
                            mListHeader?.upDataMoney(mItem)
                            // ui_pos keeps its -1 fallback when the item or its position is
                            // unknown, and then no single row is redrawn.
                            if ((mItem?.ui_pos ?: -1) >= 0) {
                                mAdapter?.notifyItemChanged(mItem?.ui_pos ?: 0)
                            }
                            handOverBtnRefresh()
                        }
                    }
                    failure {
                        ToastView.toastInfo(_mActivity, it.msg)
                        mItem?.mCusMoney = ""
                        mItem?.mCusMoneyRate = ""
                        mListHeader?.upDataMoney(mItem)
                        if ((mItem?.ui_pos ?: -1) >= 0) {
                            mAdapter?.notifyItemChanged(mItem?.ui_pos ?: 0)
                        }
                        handOverBtnRefresh()
                    }
                    cancel {
                        ToastView.toastInfo(_mActivity, Numb.getContext().getString(R.string.mythic_str_not_network))
                        mItem?.mCusMoney = ""
                        mItem?.mCusMoneyRate = ""
                        mListHeader?.upDataMoney(mItem)
                        if ((mItem?.ui_pos ?: -1) >= 0) {
                            mAdapter?.notifyItemChanged(mItem?.ui_pos ?: 0)
                        }
                        handOverBtnRefresh()
                    }
                }
    }

    /**
     * The item argument is ignored: every change redraws the whole adapter, including header and
     * footer views.
     */
    internal fun notifyItem(mItem: ChargeItem?) {
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * The footer is inflated with the fragment root only to get layout parameters, and the adapter
     * attaches it. Its panel refreshes the submit button whenever its images change, and it gets
     * this fragment for the upload work.
     */
    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()

        val view = LayoutInflater.from(_mActivity).inflate(R.layout.mythic_charge_fragment_footer, requireView() as ViewGroup, false)

        mAdapter?.addFooterView(view)
        val container: ViewPanelRootView = view.findViewById(R.id.mChargeFootContainer)
        mFooterViewHolder = ChargeFragmentFooterViewPanel(_mActivity, container).apply {
            mCallback = {
                handOverBtnRefresh()
            }
            attachFragment = this@ChargeFragment
        }
        mFooterViewHolder?.let { fh ->
            container.addViewHolder(this, fh)
        }

    }


}
