/*
 * Shows a horizontal strip of album file thumbnails and highlights the one at currentIndex. Files
 * arrive only through addData, which appends them to mCheckItem, the list used to bound every
 * index, and to mData. Tapping a thumbnail moves currentIndex, scrolls to it, redraws the strip
 * and reports the item through mListItemClick. The host can move the index with setCurrentIndex or
 * setCurrentIndexCheck, or replace the current entry with notifyItemChanged. Refresh, load-more
 * and both request hooks are disabled.
 */
package com.drarerix.numb.mythic.album.ui

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.album.bean.AlbumFile
import com.drarerix.numb.mythic.album.utils.setImageLocalUrl
import com.drarerix.numb.mythic.album.utils.setVideoLocalUrl
import com.drarerix.numb.mythic.wouns.list.ls.NBaseViewHolder
import com.drarerix.numb.mythic.wouns.ui.fragment.SimpleListFragment

class AlbumPreviewFooterListFragment : SimpleListFragment<AlbumFile>() {

    companion object {
        fun newInstance(): AlbumPreviewFooterListFragment {
            val args = Bundle();
            val fragment = AlbumPreviewFooterListFragment();
            fragment.arguments = args;
            return fragment;
        }
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false);
    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        val dividerItemDecoration = DividerItemDecoration(_mActivity, DividerItemDecoration.HORIZONTAL);
        // Falls back to an empty ColorDrawable if the resource cannot be loaded, so setDrawable
        // always gets a non-null drawable.
        dividerItemDecoration.setDrawable(
            ContextCompat.getDrawable(
                _mActivity, R.drawable.mythic_album_preview_list_shap,
            ) ?: ColorDrawable()
        )
        return dividerItemDecoration;
    }

    /**
     * Left empty, like onNetRequest, so the list is filled only through addData.
     */
    override fun onFirstRequest() {
    }

    override fun onNetRequest() {
    }

    override fun getItemLayout(): Int {
        return R.layout.mythic_album_fragment_preview_footer_list_item;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        mSuperBackPressedSupport = false;
        isEnableLoadMore = false;
        isAlwaysRefresh = false;
    }

    private var currentIndex = 0;
    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState);
        mSwipeRefreshLayout?.isEnabled = false;
        // Scrolls to an index that was set before the view was built, for example through
        // setCurrentIndex.
        mRecyclerView?.scrollToPosition(currentIndex);
    }

    private val mCheckItem = mutableListOf<AlbumFile>();

    fun addData(newData: List<AlbumFile>) {
        mCheckItem.addAll(newData);
        // Both lists are appended in the same order, so positions in mCheckItem match those in
        // mData.
        mData.addAll(newData);
    }

    override fun convertItem(helper: NBaseViewHolder?, item: AlbumFile) {
        // Prefers the edited copy; when editorPath is null or empty, the original path is shown.
        val url = if (item.editorPath.isNullOrEmpty()) item.path else item.editorPath;
        // Media type 2 is shown as a video thumbnail, everything else as an image
        if (item.mediaType == 2) {
            helper?.setVideoLocalUrl(R.id.preViewImg, url)
                ?.setViewSelect(R.id.mPreViewCheckStatus, currentIndex == helper.layoutPosition);
        } else {
            helper?.setImageLocalUrl(R.id.preViewImg, url)
                ?.setViewSelect(R.id.mPreViewCheckStatus, currentIndex == helper.layoutPosition);
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position);
        // Tapping the thumbnail that is already current causes no scroll, redraw or callback.
        if (currentIndex == position) {
            return;
        };
        // Out-of-range positions fall back to 0; for example, position 5 with three items gives 0.
        currentIndex = if ((position < 0 || position >= mCheckItem.size)) 0 else position;
        mRecyclerView?.scrollToPosition(currentIndex);
        val item = mAdapter?.getItem(currentIndex);
        // Redraws every row because both the old and the new highlighted rows change.
        mAdapter?.notifyDataSetChanged();
        // Receives null when mAdapter is null.
        this.mListItemClick?.invoke(item);
    }

    fun notifyItemChanged(item: AlbumFile) {
        // Requires currentIndex to be within mCheckItem; only that list and that single row are
        // updated.
        mCheckItem[currentIndex] = item;
        mAdapter?.notifyItemChanged(currentIndex);
    }

    var mListItemClick: ((item: AlbumFile?) -> Unit)? = null;

    fun setCurrentIndex(index: Int) {
        // Clamps the index the same way but neither scrolls nor redraws, so it takes effect on the
        // next bind or in onInitView.
        this.currentIndex = if ((index < 0 || index >= mCheckItem.size)) 0 else index;
    }

    fun setCurrentIndexCheck(index: Int, check: Boolean) {
        if (this.currentIndex != index) {
            this.currentIndex = if ((index < 0 || index >= mCheckItem.size)) 0 else index;
            mRecyclerView?.scrollToPosition(this.currentIndex);
        }
        // Guards against the adapter holding fewer items than mCheckItem before it sets isChecked
        // on the current item and redraws all rows.
        if (mAdapter != null && this.currentIndex < (mAdapter?.data?.size ?: 0)) {
            mAdapter?.getItem(currentIndex)?.isChecked = check;
            mAdapter?.notifyDataSetChanged();
        }
    }
}
