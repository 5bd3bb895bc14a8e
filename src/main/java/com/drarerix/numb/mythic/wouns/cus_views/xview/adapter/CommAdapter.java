/*
 * Feeds a list of items to the layouts through XBaseAdapter. getCount and getView read from the
 * list. Every mutator here changes the list and then calls notifyDataSetChanged. A subclass binds
 * each item in convert through an XQuickViewHolder.
 */
package com.drarerix.numb.mythic.wouns.cus_views.xview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import java.util.ArrayList;
import java.util.List;

/** XBaseAdapter over a list: each item is the layout inflated afresh and bound in convert. */
public abstract class CommAdapter<T> extends XBaseAdapter {
    protected final Context mContext;
    private final int mLayoutId;
    /**
     * The list returned by getData is this same list, so edits made through it are not followed by
     * notifyDataSetChanged.
     */
    private final List<T> mData = new ArrayList<>();

    public CommAdapter(Context context, @LayoutRes int layoutId) {
        mContext = context;
        mLayoutId = layoutId;
    }

    public abstract void convert(XQuickViewHolder holder, T item, int position);

    public List<T> getData() {
        return mData;
    }

    /** Replaces every item; null empties the adapter. */
    public void replaceAll(List<T> data) {
        mData.clear();
        if (data != null) mData.addAll(data);
        notifyDataSetChanged();
    }

    public void add(T item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addFirst(T item) {
        mData.add(0, item);
        notifyDataSetChanged();
    }

    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        // Each call inflates a new view with the parent's layout params but does not attach it; no
        // view is reused.
        View view = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        // position must lie in 0 to getCount() - 1, or the list throws IndexOutOfBoundsException.
        convert(new XQuickViewHolder(view), mData.get(position), position);
        return view;
    }
}
