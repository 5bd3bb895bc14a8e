/*
 * Supplies the load-more footer for a list: one layout is inflated, and each getter hands the base
 * class the child view for one load status so it can show the matching one. convert only logs the
 * status, then delegates.
 */
package com.drarerix.numb.mythic.wouns.list.ls

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.loadmore.BaseLoadMoreView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.wouns.context.NumbContext

class JAdapterLoadMoreView : BaseLoadMoreView() {

    companion object {
        private const val TAG = "JAdapterLoadMoreView"
    }

    override fun convert(holder: BaseViewHolder, position: Int, loadMoreStatus: LoadMoreStatus) {
        Log.d(TAG, "convert: loadMoreStatus ${loadMoreStatus.name}")
        super.convert(holder, position, loadMoreStatus)
    }

    /**
     * Inflates with the context from NumbContext, not the parent's; attachToRoot is false because
     * the list attaches the footer itself.
     */
    override fun getRootView(parent: ViewGroup): View = LayoutInflater.from(NumbContext.getContext())
        .inflate(R.layout.g_view_load_more, parent, false)

    /**
     * Each of these ids must exist in g_view_load_more, since the holder looks them up inside that
     * inflated root.
     */
    override fun getLoadingView(holder: BaseViewHolder): View = holder.getView(R.id.g_load_more_loading_view)

    override fun getLoadComplete(holder: BaseViewHolder): View = holder.getView(R.id.g_load_more_load_complete_view)

    override fun getLoadEndView(holder: BaseViewHolder): View = holder.getView(R.id.g_load_more_load_end_view)

    override fun getLoadFailView(holder: BaseViewHolder): View = holder.getView(R.id.g_load_more_load_fail_view)

}
