/*
 * Shows album folders as a vertical list in which each row has a cover image taken from the
 * folder's first file, the folder name and a selector that is marked only for the row at
 * selectedPos. The caller hands over the folders and the chosen index together through
 * loadListData, and taps on a row's selector go out as a row position to the AlbumFolderSelector
 * set with setAlbumFolderSelector. The fragment never moves selectedPos itself, and because
 * refresh, load-more and onNetRequest are all switched off, rows change only when loadListData is
 * called again.
 */
package com.drarerix.numb.mythic.album.ui

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.album.bean.AlbumFolder
import com.drarerix.numb.mythic.album.utils.setImageLocalUrl
import com.drarerix.numb.mythic.wouns.list.ls.NBaseViewHolder
import com.drarerix.numb.mythic.wouns.ui.fragment.SimpleListFragment

class AlbumFolderFragment : SimpleListFragment<AlbumFolder>(), OnItemChildClickListener {
    companion object {
        @JvmStatic
        fun newInstance(): AlbumFolderFragment {
            val args = Bundle();
            val fragment = AlbumFolderFragment();
            fragment.arguments = args;
            return fragment;
        }
    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        val dividerItemDecoration = DividerItemDecoration(_mActivity, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ColorDrawable(ContextCompat.getColor(_mActivity, R.color.mythic_black_06)))
        return dividerItemDecoration;
    }

    override fun convertItem(helper: NBaseViewHolder?, item: AlbumFolder) {
        // Returns without binding when the folder has no files, since there is no first file to
        // use as the cover.
        if ((item.albumFiles == null) || item.albumFiles.isNullOrEmpty()) {
            return;
        }
        // The first file of the folder serves as its cover
        val url = item.albumFiles?.get(0)?.path;
        // The selector is selected only when the row's layout position equals selectedPos, so
        // selectedPos 2 marks the third row.
        helper?.setImageLocalUrl(R.id.albumFolderAvatar, url)?.setText(R.id.albumFolderName, item.name)?.setViewSelect(
            R.id.albumFolderSelector, helper.layoutPosition == selectedPos);
    }

    override fun getItemLayout(): Int {
        return R.layout.mythic_album_folder_fragment_item_layout;
    }

    /**
     * Starts at 0, so the first folder is marked until loadListData passes another index.
     */
    private var selectedPos = 0;
    fun loadListData(data: Collection<AlbumFolder>, selectedPos: Int) {
        // Stored before the data is loaded so that rows bound during the load compare against the
        // new index.
        this.selectedPos = selectedPos;
        loadListDate(data);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        isAlwaysRefresh = false;
        isEnableLoadMore = false;
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState);
        // Child clicks reach onItemChildClick only for the albumFolderSelector view registered on
        // the next line.
        mAdapter?.setOnItemChildClickListener(this);
        mAdapter?.addChildClickViewIds(R.id.albumFolderSelector);
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Passes on only the position and does nothing when no listener is set; the highlight
        // moves only when new data and an index come back through loadListData.
        albumFolderSelector?.onSelector(position);
    }

    override fun onNetRequest() {
    }

    private var albumFolderSelector: AlbumFolderSelector? = null

    fun setAlbumFolderSelector(listener: AlbumFolderSelector?) {
        albumFolderSelector = listener;
    }

    interface AlbumFolderSelector {
        fun onSelector(position: Int);
    }
}
