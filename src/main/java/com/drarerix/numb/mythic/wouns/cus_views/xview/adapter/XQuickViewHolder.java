/*
 * Wraps one item view. Lookups by id go through getView, which searches the view tree once per id
 * and caches the result. Each setter fetches its view through getView, changes it and returns the
 * holder so calls can be chained.
 */
package com.drarerix.numb.mythic.wouns.cus_views.xview.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.drarerix.numb.mythic.wouns.utils.ImageViewExKt;
import com.drarerix.numb.mythic.wouns.utils.ImgLoaderCallback;

/** Finds (and caches) the views of one CommAdapter item; the setters return this for chaining. */
public class XQuickViewHolder {
    private final View mItemView;
    /**
     * Found views, keyed by view id.
     */
    private final SparseArray<View> mViews = new SparseArray<>();

    public XQuickViewHolder(View itemView) {
        mItemView = itemView;
    }

    public View getItemView() {
        return mItemView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(@IdRes int viewId) {
        // A lookup that finds nothing stores null, which reads back as a miss, so later calls
        // search again.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mItemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked; a view of another type throws ClassCastException where the caller
        // assigns it.
        return (V) view;
    }

    public XQuickViewHolder setText(@IdRes int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public XQuickViewHolder setImgNet(@IdRes int viewId, String url) {
        return setImgNet(viewId, url, null);
    }

    public XQuickViewHolder setImgNet(@IdRes int viewId, String url, ImgLoaderCallback callback) {
        ImageView iv = getView(viewId);
        ImageViewExKt.netUrl(iv, url, callback);
        return this;
    }

    public XQuickViewHolder setVisible(@IdRes int viewId, boolean visible) {
        // false uses GONE, so the view also gives up its space.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public XQuickViewHolder setOnClickListener(View.OnClickListener listener) {
        // Sets the listener on the whole item; the overload below sets it on a single child view.
        mItemView.setOnClickListener(listener);
        return this;
    }

    public XQuickViewHolder setOnClickListener(@IdRes int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
