/*
 * Generic ListView adapter over a list of T: getView obtains a ListviewViewHolder for the single
 * item layout, hands it to the subclass's convert to bind the item, then returns the holder's
 * view. addAll and replace change the list and notify the view.
 */
package com.drarerix.numb.mythic.wouns.utils.listview_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonListviewAdapter<T> extends BaseAdapter {

    protected LayoutInflater mInflater;
    protected List<T> mDataLs;
    protected Context mContext;
    protected final int mItemLayoutId;

    public CommonListviewAdapter(Context context, int itemLayoutId, List<T> datas_list) {
        this.mInflater = LayoutInflater.from(context);
        mItemLayoutId = itemLayoutId;
        mContext = context;
        // The caller's list is kept as is rather than copied, so outside changes to it show up in
        // the adapter. It must not be null, because getCount reads its size.
        mDataLs = datas_list;

    }

    public void addAll(List<T> addList) {
        mDataLs.addAll(addList);
        notifyDataSetChanged();
    }

    /**
     * The list is cleared first and then refilled, keeping the same list object.
     */
    public void replace(List<T> setList) {
        mDataLs.clear();
        mDataLs.addAll(setList);
        notifyDataSetChanged();
    }

    public abstract void convert(ListviewViewHolder helper, final T item, int positon);

    @Override
    public int getCount() {
        return mDataLs.size();
    }

    @Override
    public T getItem(int position) {
        return mDataLs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is simply the position, so it does not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListviewViewHolder viewHolder = getViewHolder(position, convertView, parent);
        convert(viewHolder, getItem(position), position);
        return viewHolder.getConvertView();
    }

    private ListviewViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
        return ListviewViewHolder.get(mContext, convertView, parent, mItemLayoutId);
    }
}
