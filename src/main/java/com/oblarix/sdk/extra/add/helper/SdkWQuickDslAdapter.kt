/*
 * Wraps the quick adapter so callers configure it through lambdas rather than subclassing.
 * bindData stores the item layout and the bind callback, and bindPayloadsData stores the
 * partial-update callback. Row views are created in onCreateDefViewHolder from the stored layout,
 * and convert passes each item to the stored callbacks together with the live data list. Header
 * and empty views are reused when they are already present, and the adapter registers itself as
 * its own grid span lookup in init.
 */
package com.oblarix.sdk.extra.add.helper

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.Utils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import com.chad.library.adapter.base.module.BaseDraggableModule
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.BaseUpFetchModule
import com.chad.library.adapter.base.module.DraggableModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.module.UpFetchModule
import com.drarerix.numb.mythic.wouns.list.ls.NBaseViewHolder

/**
 * 描述：Adapter代码块
 */
class SdkWQuickDslAdapter<T>(list: MutableList<T>? = null) :
    BaseQuickAdapter<T, NBaseViewHolder>(-1, list), GridSpanSizeLookup, LoadMoreModule,
    UpFetchModule, DraggableModule {
    /**
     * Full-bind callback; it receives the holder, the item and the adapter's backing list. It
     * stays null until bindData is called, and binding does nothing while it is null.
     */
    private var mBind: ((NBaseViewHolder, T, MutableList<out T?>) -> Unit)? = null
    /**
     * Partial-bind callback, used only when convert gets a non-empty payload list.
     */
    private var mBindPayloads: ((NBaseViewHolder, T, MutableList<out T?>, List<Any>) -> Unit)? = null

    /**
     * Item layout resource; -1 means no layout has been set yet.
     */
    private var mLayoutResId: Int = -1
    private var mEmptyLayoutIds: Int = -1


    /**
     * Replaces the contents by clearing the backing list and then appending ls through addData.
     */
    fun addDataLs(ls: MutableList<out T>) {
        data.clear()
        addData(ls)
    }

    override fun addDraggableModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseDraggableModule {
        return BaseDraggableModule(baseQuickAdapter)
    }

    fun addHeader(layoutId: Int, mCall: (View) -> Unit) {
        // An existing header is marked by the id layoutId * 100, so repeated calls with the same
        // layoutId reuse that header instead of inflating a second copy.
        val v: View? = headerLayout?.find<View>(layoutId * 100)


        if (null != v) {
            mCall.invoke(v)
        } else {
            val view: View =
                LayoutInflater.from(context).inflate(layoutId, null, false)
            addHeaderView(view)
            // The id is set after the view is added and before the callback runs, so the next
            // lookup can find this header.
            view.id = layoutId * 100
            mCall.invoke(view)
        }
    }

    /**
     * 带一个泛型的
     */
    fun <V : View> addHeader(mView: V, mCall: (V) -> Unit) {
        // The runtime class name is the tag, so each view class can have only one reusable header.
        val v: View? = headerLayout?.findTag<View>(mView.javaClass.toString())
        if (null != v) {
            mCall.invoke(v as V)
        } else {
            mView.tag = mView.javaClass.toString()
            addHeaderView(mView)
            mCall.invoke(mView)
        }
    }

    fun addInEmptyView(
        layoutId: Int,
        context: Context,
        mCall: (v: View) -> Unit
    ) {
        // The layout id is recorded so that isNoNEmptyLayoutIds reports that an empty layout has
        // been set.
        mEmptyLayoutIds = layoutId
        val v: View? = emptyLayout?.find<View>(mEmptyLayoutIds * 100)
        if (null != v) {
            mCall.invoke(v)
        } else {
            val view: View =
                LayoutInflater.from(context).inflate(mEmptyLayoutIds, null, false)
            setEmptyView(view)
            mCall.invoke(view)
        }
    }


    fun addItemChildClick(
        ids: IntArray,
        mListener: (View, Int, MutableList<out T>) -> Unit
    ) {
        // Every id is registered as a clickable child view; a single listener then handles all of
        // them.
        for (id in ids.indices) {
            addChildClickViewIds(ids[id])
        }
        setOnItemChildClickListener { _, view, position ->
            mListener.invoke(view, position, data)
        }
    }


    fun addItemClick(itemClick: (Int, View?, MutableList<out T?>?) -> Unit) {
        setOnItemClickListener { _, view, position ->
            itemClick.invoke(position, view, data)
        }
    }

    override fun addLoadMoreModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseLoadMoreModule {
        return BaseLoadMoreModule(baseQuickAdapter)
    }

    override fun addUpFetchModule(baseQuickAdapter: BaseQuickAdapter<*, *>): BaseUpFetchModule {
        return BaseUpFetchModule(baseQuickAdapter)
    }

    fun bindData(layoutId: Int, bind: (NBaseViewHolder, T, MutableList<out T?>) -> Unit) {
        mBind = bind
        mLayoutResId = layoutId
    }

    fun bindPayloadsData(
        bind: (
            NBaseViewHolder,
            T,
            MutableList<out T?>,
            List<Any>
        ) -> Unit
    ) {
        mBindPayloads = bind
    }
    /**
     * True while no empty layout has been set through addInEmptyView.
     */
    val isNoNEmptyLayoutIds: Boolean
        get() = mEmptyLayoutIds == -1

    fun clears() {
        data.clear()
        // A full refresh, because every position is removed at once.
        notifyDataSetChanged()
    }

    override fun convert(holder: NBaseViewHolder, item: T) {
        mBind?.invoke(holder, item, data)
    }

    override fun convert(holder: NBaseViewHolder, item: T, payloads: List<Any>) {

        // Empty payloads fall back to the superclass path; non-empty ones go to the partial-bind
        // callback, if one is set.
        if (payloads.isEmpty()) {
            super.convert(holder, item, payloads)
            return
        }
        mBindPayloads?.invoke(holder, item, data, payloads)
    }

    override fun getSpanSize(manager: GridLayoutManager, viewType: Int, position: Int): Int {
        // View types the base adapter treats as fixed take the whole row; all other items take one
        // span. For example, with spanCount 3 a header returns 3 and an item returns 1.
        return if (isFixedViewType(viewType)) {
            manager.spanCount
        } else 1
    }

    /**
     * 只有在有数据时才绑定
     */
    override fun onBindViewHolder(holder: NBaseViewHolder, position: Int) {
          // No position is bound while the list is empty.
          if (data.isNotEmpty()){
              super.onBindViewHolder(holder, position)
          }
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): NBaseViewHolder {
        // If bindData was never called, each row gets a blank View, so nothing is inflated.
        if (mLayoutResId == -1) {
            val context = parent.context ?: Utils.getApp()
            return NBaseViewHolder(View(context))
        }
        val context = parent.context ?: Utils.getApp()
        // Inflating against parent without attaching gives the view the parent's layout params.
        val view: View =
            LayoutInflater.from(context).inflate(mLayoutResId, parent, false)
        return NBaseViewHolder(view)
    }

    fun setOnEnableLoadMore(isOnEnableLoadMore: Boolean) {
        loadMoreModule.isEnableLoadMore = isOnEnableLoadMore
        // Enabling load-more also clears the not-full-page option; disabling it leaves that option
        // unchanged.
        if (isOnEnableLoadMore) {
            loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        }

    }

    init {
        // Without this registration, getSpanSize would not be consulted for grid layouts.
        setGridSpanSizeLookup(this)
        mLayoutResId = -1
        mEmptyLayoutIds = -1
    }

}
