/*
 * Describes one item type for a multi-type list. It supplies the view type, the layout to inflate,
 * the binding in convert and the click hooks, all of which a subclass overrides. The context and
 * the owning adapter are set from outside through setters. It also collects child view ids for
 * click and long-click handling.
 */
package com.drarerix.numb.mythic.wouns.list.multi.basic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.drarerix.numb.mythic.wouns.list.ls.NBaseViewHolder;
import com.drarerix.numb.mythic.wouns.list.multi.NewMultiItemEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * One item type of an {@link NBaseProviderMultiAdapter}: its view type, layout, binding and clicks.
 * Holders are created as {@link NBaseViewHolder}, so VH must be NBaseViewHolder or a supertype of it.
 */
public abstract class NBaseItemProvider<T extends NewMultiItemEntity, VH extends BaseViewHolder> {
    /**
     * The context is null until setContext is called.
     */
    private Context context;
    private NBaseProviderMultiAdapter<T, VH> adapter;
    /**
     * Ids keep their insertion order, and duplicates are kept.
     */
    private final ArrayList<Integer> childClickViewIds = new ArrayList<>();
    private final ArrayList<Integer> childLongClickViewIds = new ArrayList<>();

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAdapter(NBaseProviderMultiAdapter<T, VH> adapter) {
        this.adapter = adapter;
    }

    @Nullable
    public NBaseProviderMultiAdapter<T, VH> getAdapter() {
        return adapter;
    }

    public abstract int getItemViewType();

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void convert(VH helper, T item);

    /**
     * Empty by default, so binds with payloads do nothing unless a subclass overrides this.
     */
    public void convert(VH helper, T item, List<Object> payloads) {
    }

    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's context and without attaching, so the parent's layout params
        // apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        return (VH) new NBaseViewHolder(view);
    }

    public void onViewHolderCreated(VH viewHolder, int viewType) {
    }

    public void onViewAttachedToWindow(VH holder) {
    }

    public void onViewDetachedFromWindow(VH holder) {
    }

    public void onClick(VH helper, View view, T data, int position) {
    }

    /**
     * Returns false, so the long click is not consumed unless a subclass overrides this.
     */
    public boolean onLongClick(VH helper, View view, T data, int position) {
        return false;
    }

    /**
     * The child hooks take a BaseViewHolder rather than VH.
     */
    public void onChildClick(BaseViewHolder helper, View view, T data, int position) {
    }

    public boolean onChildLongClick(BaseViewHolder helper, View view, T data, int position) {
        return false;
    }

    public void addChildClickViewIds(int... ids) {
        // An empty call adds nothing.
        for (int id : ids) childClickViewIds.add(id);
    }

    public Collection<Integer> getChildClickViewIds() {
        // Returns the live list, not a copy.
        return childClickViewIds;
    }

    public void addChildLongClickViewIds(int... ids) {
        for (int id : ids) childLongClickViewIds.add(id);
    }

    public Collection<Integer> getChildLongClickViewIds() {
        return childLongClickViewIds;
    }
}
