/*
 * A frame holding a SmartTable inflated from a layout, with its style fixed once in initTable: no
 * title or sequence rows, 5dp padding, white 12sp text, transparent grid lines and header. Callers
 * can add hooks: one run before each upTableData, a builder that replaces the plain setData, a
 * column-header handler and a size-change handler. With no size-change handler, the frame grows to
 * the height the table reports. onMeasure raises the table's minimum width to the frame width so
 * columns fill it.
 */
package com.drarerix.numb.mythic.wouns.cus_views

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import com.bin.david.form.core.SmartTable
import com.bin.david.form.data.format.bg.BaseBackgroundFormat
import com.bin.david.form.data.style.FontStyle
import com.bin.david.form.data.style.LineStyle
import com.bin.david.form.data.table.PageTableData
import com.blankj.utilcode.util.SizeUtils
import com.drarerix.numb.mythic.R

class SmartTableFrame<T> @JvmOverloads constructor(
    mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(mContext, attrs, defStyleAttr) {

    private val mTable: SmartTable<T>
    private val mTabLay: FrameLayout
    private var mTableInitExtra: ((SmartTable<T>) -> Unit)? = null //设置数据前对表格的额外初始化
    /**
     * When set, upTableData calls this instead of setData and stores the PageTableData it returns
     * in mTableData.
     */
    private var mTableSetData: ((SmartTable<T>, List<T>) -> PageTableData<T>)? = null
    private var mViewSizeChange: ((width: Int, height: Int) -> Unit)? = null
    private var mColumnsHandler: SmartTable.ColumnsHandler? = null
    private val mTableLs = mutableListOf<T>()
    private var mTableData: PageTableData<T>? = null


    init {
        inflate(mContext, R.layout.g_base_smart_table_frame, this)
        mTable = findViewById(R.id.table)
        mTabLay = findViewById(R.id.mTabLay)
        initTable()
    }


    private fun initTable() {
        mTable.config?.let { config ->
            //表格区域的显示样式配置
            config.setShowTableTitle(false) //不显示标题
            config.setShowXSequence(false)
            config.setShowYSequence(false)
            config.setColumnTitleVerticalPadding(SizeUtils.dp2px(5f))
            config.setColumnTitleHorizontalPadding(SizeUtils.dp2px(5f))
            config.setVerticalPadding(SizeUtils.dp2px(5f))
            config.setHorizontalPadding(SizeUtils.dp2px(5f))

            //表格样式
            config.setColumnTitleStyle(
                FontStyle().setTextSize(SizeUtils.sp2px(12f)).setTextColor(Color.WHITE)
                    .setIsBold(true)
            )
            config.setContentStyle(
                FontStyle().setTextSize(SizeUtils.sp2px(12f)).setTextColor(Color.WHITE)
            )
            //表格内容网格样式
            config.setContentGridStyle(LineStyle(0f, Color.TRANSPARENT))
            //表格标题行网格样式
            config.setColumnTitleGridStyle(LineStyle(0f, Color.TRANSPARENT))
            //列标题背景色
            val mBg = BaseBackgroundFormat(Color.TRANSPARENT)
            config.setColumnTitleBackground(mBg)
        }
        // The field is read on each call, so a handler set or cleared later takes effect; with
        // none, the call does nothing.
        mTable.setColumnsHandler { column, isReverse -> //列头监听
            mColumnsHandler?.onIntercept(column, isReverse)
        }

        // A caller's handler replaces the default growth entirely.
        mTable.setViewSizeChange { w, h ->
            if (mViewSizeChange != null) {
                mViewSizeChange?.invoke(w, h)
            } else {
                // The frame only grows: with a height of 300 and a report of 400 at density 2,
                // both frames become 420 and the table redraws, while a report of 250 changes
                // nothing. MATCH_PARENT and WRAP_CONTENT are negative, so the first report swaps
                // them for a fixed height.
                if (mTabLay.layoutParams.height < h) {
                    val iNewHeight =
                        h + SizeUtils.dp2px(10f)
                    mTabLay.layoutParams = mTabLay.layoutParams.also {
                        it.height = iNewHeight
                    }
                    this.layoutParams = this.layoutParams.also {
                        it.height = iNewHeight
                    }
                    mTable.notifyDataChanged()
                }
            }
        }
    }


    /**
     * mLs 每条数据
     * isFoot 是否底部滚动
     */
    fun addTableData(mLs: List<T>, isFoot: Boolean) {

        // Appends rows straight to the table; neither hook runs and mTableData is left as it was.
        mTable.addData(mLs, isFoot)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // The minimum width only rises, so after the frame narrows the table keeps the wider
        // minimum.
        if ((mTable.config?.minTableWidth ?: 0) < width) { //按宽度拉伸铺满
            mTable.config?.setMinTableWidth(width)
            mTable.notifyDataChanged()
        }
    }

    /**
     * 表格列头回调
     */
    fun setColumnsHandler(mColumnsHandler: SmartTable.ColumnsHandler?) {
        this.mColumnsHandler = mColumnsHandler
    }

    /**
     * 设置表格数据
     * mLs 表格数据
     */
    fun upTableData(mLs: List<T>) {
        // The init hook runs on every call, before any data is set, so it can set up columns each
        // time.
        mTableInitExtra?.invoke(mTable)
        // A builder from setTableSetData fills the table itself; the data it returns is kept.
        val mSetData = mTableSetData
        if (mSetData != null) {
            mTableData = mSetData(mTable, mLs)
        } else {
            mTable.setData(mLs)
        }
    }

    fun setTableInitExtra(mTableInitExtra: ((SmartTable<T>) -> Unit)?) {
        this.mTableInitExtra = mTableInitExtra
    }

    fun setTableSetData(mTableSetData: ((SmartTable<T>, List<T>) -> PageTableData<T>)?) {
        this.mTableSetData = mTableSetData
    }

    fun setViewSizeChange(mViewSizeChange: ((width: Int, height: Int) -> Unit)?) {
        this.mViewSizeChange = mViewSizeChange
    }

}
