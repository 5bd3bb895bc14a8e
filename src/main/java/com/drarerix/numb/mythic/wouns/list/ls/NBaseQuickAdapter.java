/*
 * Shared base for list adapters built on BaseQuickAdapter with NBaseViewHolder holders. Both
 * constructors register the adapter as its own grid span lookup, so in a GridLayoutManager the
 * header, footer, load-more and empty rows fill the whole row while ordinary items take one span.
 * The class implements the load-more, up-fetch and draggable module interfaces and supplies their
 * factory methods below. Subclasses bind each row's data by overriding convert.
 */
package com.drarerix.numb.mythic.wouns.list.ls;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.GridSpanSizeLookup;
import com.chad.library.adapter.base.module.BaseDraggableModule;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.chad.library.adapter.base.module.BaseUpFetchModule;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.module.UpFetchModule;

import java.util.List;

/**
 * desc   : 1、封装基础功能
 */
public class NBaseQuickAdapter<T> extends BaseQuickAdapter<T, NBaseViewHolder>
        implements GridSpanSizeLookup, LoadMoreModule, UpFetchModule, DraggableModule {

    public NBaseQuickAdapter(int layoutResId) {
        super(layoutResId);
        setGridSpanSizeLookup(this);
    }

    public NBaseQuickAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
        setGridSpanSizeLookup(this);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull NBaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    protected void convert(@NonNull NBaseViewHolder helper, T item) {

    }

    @Override
    public int getSpanSize(GridLayoutManager gridLayoutManager, int viewType, int position) {
        // Example: with a span count of 3, a header or footer row returns 3 and takes the full
        // row, while a data item returns 1, so three items share a row.
        if (isFixedViewType(viewType)) {
            return gridLayoutManager.getSpanCount();
        }
        return 1;
    }

    @NonNull
    @Override
    public BaseDraggableModule addDraggableModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
        // Each factory returns a new module bound to the adapter passed in, not necessarily this
        // one.
        return new BaseDraggableModule(baseQuickAdapter);
    }

    @NonNull
    @Override
    public BaseLoadMoreModule addLoadMoreModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseLoadMoreModule(baseQuickAdapter);
    }

    @NonNull
    @Override
    public BaseUpFetchModule addUpFetchModule(@NonNull BaseQuickAdapter<?, ?> baseQuickAdapter) {
        return new BaseUpFetchModule(baseQuickAdapter);
    }

    /**
     * Returns {@code true} if the {@code type} is {@link #FOOTER_VIEW}/{@link #HEADER_VIEW}
     * {@link #LOAD_MORE_VIEW} /{@link #EMPTY_VIEW}
     *
     * @param type The type corresponding to the item.
     * @return Returns {@code true} if the {@code type} is {@link #FOOTER_VIEW}/{@link #HEADER_VIEW}
     * {@link #LOAD_MORE_VIEW} /{@link #EMPTY_VIEW}, means this item need to add to GridLayoutManager.
     */
    public boolean isOnFixedViewType(int type) {
        // Exposes the base class's fixed view check under a public name.
        return isFixedViewType(type);
    }

    public void clears() {
        // Empties the list returned by getData in place rather than replacing it, then refreshes
        // every row, so any other holder of that same list sees it emptied too.
        getData().clear();
        notifyDataSetChanged();
    }

    public RecyclerView getJssRecyclerView() {
        return super.getRecyclerView();
    }
}
