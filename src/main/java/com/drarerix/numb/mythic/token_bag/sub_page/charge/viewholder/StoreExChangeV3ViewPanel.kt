/*
 * Shows a paged transfer-payment list from "/transferPayList" in a table inside a pull-to-refresh
 * layout, with a loading, empty and error layer over it. Nothing is requested when the view is
 * built. onFirstLoading fetches page 1, pull-down reloads page 1 and pull-up requests the next
 * page, and every reply is handled in one callback block. Successful pages become StoreExChangeTab
 * rows that replace or extend the table, and the reply's submit name goes to mApplyOrderText. The
 * shared pageIndex decides whether an empty, failed or cancelled result switches the whole view or
 * only ends the load-more gesture.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.charge.viewholder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.bin.david.form.data.CellInfo
import com.bin.david.form.data.column.Column
import com.bin.david.form.data.format.grid.BaseGridFormat
import com.blankj.utilcode.util.SizeUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.token_bag.sub_page.charge.bean.StoreExChangeBean
import com.drarerix.numb.mythic.token_bag.sub_page.charge.bean.StoreExChangeBeanWrapper
import com.drarerix.numb.mythic.token_bag.sub_page.charge.bean.StoreExChangeOrderStatus
import com.drarerix.numb.mythic.token_bag.sub_page.charge.bean.StoreExChangeTab
import com.drarerix.numb.mythic.token_bag.sub_page.charge.view.OrderStatusDrawFormat
import com.drarerix.numb.mythic.wouns.cus_views.SmartTableFrame
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.AbsViewPanel
import com.drarerix.numb.mythic.wouns.cus_views.loading_layout.LoadingLayout
import com.drarerix.numb.mythic.wouns.utils.ToastView

/**
 * onFirstLoading 才真正加载数据
 * */
class StoreExChangeV3ViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView) {

    /**
     * Called after each successful response with the reply's submitName, which may be null;
     * nothing is called while the owner leaves it unset.
     */
    var mApplyOrderText: ((String?) -> Unit)? = null

    private var mLoading: LoadingLayout? = null
    private var refreshLayout: SmartRefreshLayout? = null
    /**
     * Holds StoreExChangeTab rows; its selected flag is set true while no rows are shown (at
     * start, on an empty page 1, on a page-1 error) and false once rows are loaded.
     */
    private var mTable: SmartTableFrame<StoreExChangeTab>? = null

    /**
     * 1-based page number sent as the "page" parameter and read by isFirstPage; it is raised
     * before a load-more request and lowered again if that request fails or is cancelled, so after
     * a failed pull for page 3 it is back at 2 and the next pull asks for 3 again.
     */
    private var pageIndex = pageIndexPri
    /**
     * Set true by any empty response, whether page 1 or later, and false by a non-empty page 1;
     * doRefresh copies it into the table's selected flag before reloading.
     */
    private var isEmpty = false

    /**
     * Scratch rectangle reused by the grid format for every column-5 cell instead of allocating
     * one per draw.
     */
    var mRect: Rect = Rect()

    private var isFirstLoading = true // 调用 onFirstLoading 时才真正加载数据

    companion object {
        /**
         * First page number; refresh and the first load reset pageIndex to it.
         */
        const val pageIndexPri = 1
    }

    /**
     * Pull-up handler: advances to the next page and requests it; loadListDate appends the result,
     * while the failure and cancel handlers undo the increment.
     */
    private fun doLoadMore() {
        mLoading?.showLoading()
        pageIndex++
        onNetRequest()
    }

    /**
     * Pull-down handler: always restarts from page 1, so a non-empty reply replaces all table rows
     * instead of appending.
     */
    private fun doRefresh() {
        mTable?.setSelected(isEmpty)
        mLoading?.showLoading()
        pageIndex = pageIndexPri
        onNetRequest()
    }

    /**
     * Titles every column through StoreExChangeTab.getColumnTitle by its id, and gives only the
     * column with id 5 the order-status drawing.
     */
    private fun handColumn(column: Column<StoreExChangeOrderStatus>?) {

        column?.setColumnName(StoreExChangeTab.getColumnTitle(column.id))

        if (column != null && 5 == column.id) {
            column.setDrawFormat(OrderStatusDrawFormat())
        }
    }

    /**
     * Assigns the refresh library's static label strings, which are shared by every ClassicsHeader
     * and ClassicsFooter in the process, not just this panel; initView calls it before it
     * constructs the header and footer.
     */
    private fun iniRefresh() {

        // #FooterRefresh
        ClassicsFooter.REFRESH_FOOTER_PULLING =
            Numb.getContext().getString(R.string.mythic_july_refresh_footer_pulling)
        ClassicsFooter.REFRESH_FOOTER_RELEASE =
            Numb.getContext().getString(R.string.mythic_july_refresh_footer_release)
        ClassicsFooter.REFRESH_FOOTER_LOADING =
            Numb.getContext().getString(R.string.mythic_july_refresh_footer_loading)
        ClassicsFooter.REFRESH_FOOTER_REFRESHING =
            Numb.getContext().getString(R.string.mythic_july_refresh_footer_refreshing)
        ClassicsFooter.REFRESH_FOOTER_FINISH =
            Numb.getContext().getString(R.string.mythic_july_refresh_footer_finish)
        ClassicsFooter.REFRESH_FOOTER_FAILED =
            Numb.getContext().getString(R.string.mythic_july_refresh_footer_failed)
        ClassicsFooter.REFRESH_FOOTER_NOTHING =
            Numb.getContext().getString(R.string.mythic_july_refresh_footer_nothing)

        // #RefreshHeader
        ClassicsHeader.REFRESH_HEADER_PULLING =
            Numb.getContext().getString(R.string.mythic_july_refresh_header_pulling)
        ClassicsHeader.REFRESH_HEADER_REFRESHING =
            Numb.getContext().getString(R.string.mythic_july_refresh_header_refreshing)
        ClassicsHeader.REFRESH_HEADER_LOADING =
            Numb.getContext().getString(R.string.mythic_july_refresh_header_loading)
        ClassicsHeader.REFRESH_HEADER_RELEASE =
            Numb.getContext().getString(R.string.mythic_july_refresh_header_release)
        ClassicsHeader.REFRESH_HEADER_FINISH =
            Numb.getContext().getString(R.string.mythic_july_refresh_header_finish)
        ClassicsHeader.REFRESH_HEADER_FAILED =
            Numb.getContext().getString(R.string.mythic_july_refresh_header_failed)
        ClassicsHeader.REFRESH_HEADER_UPDATE =
            Numb.getContext().getString(R.string.mythic_july_refresh_header_update)
        ClassicsHeader.REFRESH_HEADER_SECONDARY =
            Numb.getContext().getString(R.string.mythic_july_refresh_header_secondary)
    }

    private fun iniTable() {

        // Because of erasure the cast does not check the element type, so handColumn is applied to
        // every non-null column.
        mTable?.setColumnsHandler { column, _ ->
            if (null != column) {
                handColumn(column as Column<StoreExChangeOrderStatus>)
            }
        }

        mTable?.setViewSizeChange { width, height ->

            val w = width.toInt()
            val h = height.toInt()
        }

        mTable?.setTableInitExtra {

            it.config?.setFixedXSequence(true)

            // Hides every horizontal grid line and replaces content-grid drawing without calling
            // the base implementation, so content cells get only the line drawn below.
            it.config?.setTableGridFormat(object : BaseGridFormat() {

                override fun isShowHorizontalLine(col: Int, row: Int, cellInfo: CellInfo<*>?): Boolean {
                    //单元格网格水平线是否显示
                    return false
                }

                override fun drawContentGrid(
                    canvas: Canvas?,
                    col: Int,
                    row: Int,
                    rect: Rect?,
                    cellInfo: CellInfo<*>?,
                    paint: Paint?
                ) {

                    if (null != cellInfo) {

                        // Only cells of column 5 whose top is not negative draw anything; a null
                        // rect counts as top 0 and passes.
                        if (null != cellInfo.column && null != cellInfo.column?.id && 5 == cellInfo.column?.id && (rect?.top
                                ?: 0) >= 0
                        ) {

                            // Example: a cell with top 120 and right 900 gives a line from (0,120)
                            // to (900,120), starting at x 0 and running to column 5's right edge;
                            // the 1dp height only sets mRect's bottom, since drawLine uses just
                            // its top.
                            mRect.set(
                                0,
                                rect?.top ?: 0,
                                rect?.right ?: 0,
                                (rect?.top
                                    ?: 0) + SizeUtils.dp2px(1f)
                            )

                            // The paint is supplied by the table, so its color and style are set
                            // again on every draw.
                            paint?.color =
                                ContextCompat.getColor(mContext, R.color.mythic_cs_line)
                            paint?.style = Paint.Style.FILL
                            if (paint != null) {
                                canvas?.drawLine(
                                    mRect.left * 1f,
                                    mRect.top * 1f,
                                    mRect.right * 1f,
                                    mRect.top * 1f,
                                    paint
                                )
                            }
                        }
                    }
                }
            })
        }

    }

    /**
     * True only while pageIndex is 1; this decides whether a result replaces the view or just ends
     * a load-more.
     */
    private fun isFirstPage() = pageIndexPri == pageIndex

    /**
     * Called only from the success handler; a null or empty list goes to onEmpty, otherwise each
     * bean becomes one row through StoreExChangeTab.create.
     */
    private fun loadListDate(list: List<StoreExChangeBean>?) {

        mLoading?.showContent()

        if (list.isNullOrEmpty() || null == list) {
            onEmpty()
            isEmpty = true
            return
        }

        if (isFirstPage()) {

            val newList = ArrayList<StoreExChangeTab>()
            list.forEach {
                newList.add(StoreExChangeTab.create(it))
            }

            // Page 1 replaces all rows; this branch is the only place that turns pull-to-refresh
            // and load-more back on after onFirstLoading disabled them.
            mTable?.upTableData(newList)
            refreshLayout?.finishRefresh()
            refreshLayout?.setEnableLoadMore(true)
            refreshLayout?.setEnableRefresh(true)

            isEmpty = false
            mTable?.setSelected(false)

        } else {

            val newList = ArrayList<StoreExChangeTab>()
            list.forEach {
                newList.add(StoreExChangeTab.create(it))
            }

            // Later pages are appended after the rows already shown.
            mTable?.addTableData(newList, true)
            mTable?.setSelected(false)
            refreshLayout?.finishLoadMore()
        }
    }

    /**
     * On page 1 the empty layout with the no-message text covers the table and the refresh ends as
     * successful; on later pages the existing rows stay and only the load-more gesture is finished
     * as failed.
     */
    private fun onEmpty() {

        if (isFirstPage()) {

            mTable?.setSelected(true)

            mLoading?.setEmptyText(
                Numb.getContext().getString(R.string.mythic_july_no_msg)
            )
            mLoading?.showEmpty()
            refreshLayout?.finishRefresh()
        } else {
            refreshLayout?.finishLoadMore(false)
        }
    }

    /**
     * Requests the current pageIndex; the block passed to asyncObj registers the success, failure
     * and cancel handlers, and each error branch uses isFirstPage to choose between the full error
     * view and only closing load-more.
     */
    private fun onNetRequest() {

        post("/transferPayList")
            .addParam("page", pageIndex)
            .asyncObj(clazz = ModulesClazz(StoreExChangeBeanWrapper::class.java)) {
                // Sets isFirstLoading back to true when this block runs, so a later onFirstLoading
                // call issues a fresh page-1 request.
                resetFirstLoading()

                this.success {
                    loadListDate(it.list)
                    mApplyOrderText?.invoke(it.submitName)
                }

                this.failure {
                    // Only page 1 swaps to the error view with the server message; later pages
                    // just toast, keep their rows and step back to the page that was shown.
                    if (isFirstPage()) {
                        mLoading?.setMErrorText(it.msg)
                        mLoading?.showError()
                        mTable?.setSelected(true)
                        refreshLayout?.finishRefresh(false)
                    } else {
                        pageIndex--
                        mLoading?.showContent()
                        refreshLayout?.finishLoadMore(false)
                        ToastView.toastInfo(Numb.getContext(), it.msg)
                    }
                }

                // Handled like failure, but the no-network string is shown in place of a server
                // message.
                cancel{
                    if (isFirstPage()) {

                        mTable?.setSelected(true)
                        mLoading?.setMErrorText(
                            Numb.getContext().getString(R.string.mythic_str_not_network)
                        )

                        mLoading?.showError()
                        refreshLayout?.finishRefresh(false)
                    } else {
                        pageIndex--
                        mLoading?.showContent()
                        refreshLayout?.finishLoadMore(false)
                        ToastView.toastInfo(
                            Numb.getContext(),
                            Numb.getContext().getString(R.string.mythic_str_not_network)
                        )
                    }
                }
            }

    }

    override fun getLayoutId(): Int =
        R.layout.mythic_store_exchange_v3_content_view_holder

    /**
     * Only finds views and wires listeners; no request is made until onFirstLoading or a pull
     * gesture. The table starts selected because it has no rows yet.
     */
    override fun initView() {

        mLoading = mContentView?.findViewById(R.id.mLoading)
        refreshLayout = mContentView?.findViewById(R.id.refreshLayout)
        mTable = mContentView?.findViewById(R.id.mTable)

        mLoading?.setLoading(R.layout.mythic_store_ex_change_v3_content_view_holder_loading)
        mLoading?.setEmpty(R.layout.mythic_store_ex_change_v3_content_view_holder_empty)

        mTable?.setSelected(true)

        iniTable()
        iniRefresh()

        refreshLayout?.setRefreshHeader(ClassicsHeader(mContext))
        refreshLayout?.setRefreshFooter(ClassicsFooter(mContext))
        refreshLayout?.setOnRefreshListener {
            doRefresh()
        }

        refreshLayout?.setOnLoadMoreListener {
            doLoadMore()
        }

    }

    /**
     * Fills the parent in both directions while keeping the other settings returned by the base
     * class.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.width = FrameLayout.LayoutParams.MATCH_PARENT
        params.height = FrameLayout.LayoutParams.MATCH_PARENT
        return params
    }

    /**
     * 加载数据
     * */
    fun onFirstLoading() {

        // Repeated calls do nothing until resetFirstLoading sets the flag again.
        if (!isFirstLoading) {
            return
        }

        isFirstLoading = false

        mLoading?.showLoading()

        pageIndex = pageIndexPri

        // Both gestures stay off during the first request; an empty or failed page 1 leaves them
        // off.
        refreshLayout?.setEnableLoadMore(false)
        refreshLayout?.setEnableRefresh(false)

        onNetRequest()
    }

    /**
     * Public, so the owner can also make the next onFirstLoading call reload.
     */
    fun resetFirstLoading() {
        isFirstLoading = true
    }
}
