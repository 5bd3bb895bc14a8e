/*
 * Keeps a ViewGroup's children in step with an adapter. setAdapter swaps the data observer, and
 * populate discards every child and asks the adapter for one view per item, capped by maxItem.
 * populate runs on adapter change, in setMaxItem and in setAdapter. Subclasses do the measuring
 * and layout, and the layout params overrides give each child margins.
 */
package com.drarerix.numb.mythic.wouns.cus_views.xview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.drarerix.numb.mythic.wouns.cus_views.xview.adapter.XBaseAdapter;

/**
 * Base of the adapter-fed layouts: holds one child per adapter item (up to maxItem) and rebuilds
 * them whenever the adapter reports a change. Children keep the margins of their layouts.
 */
public abstract class XAdapterLayout extends ViewGroup {
    private XBaseAdapter mAdapter;
    private int mMaxItem = Integer.MAX_VALUE;
    /**
     * Registered with one adapter at a time; setAdapter unregisters it from the old one first.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populate();
        }
    };

    XAdapterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public XBaseAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(XBaseAdapter adapter) {
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(mObserver);
        populate();
    }

    public int getMaxItem() {
        return mMaxItem;
    }

    public void setMaxItem(int maxItem) {
        mMaxItem = maxItem;
        populate();
    }

    private void populate() {
        removeAllViews();
        if (mAdapter == null) return;
        // With 10 items and maxItem 3, only the first three are built; a negative maxItem builds
        // none.
        int count = Math.min(mAdapter.getCount(), mMaxItem);
        // No views are reused, so each change rebuilds every child.
        for (int i = 0; i < count; i++) addView(mAdapter.getView(i, this));
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Params that fail this check are converted by the copy overload, which keeps only width
        // and height.
        return p instanceof MarginLayoutParams;
    }
}
