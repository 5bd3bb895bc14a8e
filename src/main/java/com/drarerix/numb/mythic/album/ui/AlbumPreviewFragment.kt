/*
 * Pages through the files already picked, one per page, and lets the user uncheck or re-check each
 * one. onCreate takes the function bean from the parent AlbumPanelNode and copies its checkedFiles
 * into mCheckItem, the list's data and the footer thumbnail strip. Page changes reported by
 * GalleryDecoration and taps in the footer both move currentIndex, then refresh the title, the
 * checkbox and the footer's mark. Toggling the checkbox flips isChecked on the shared AlbumFile
 * objects. The done button hands the checked subset to successCallback, and back writes that
 * subset into checkedFiles before notifying mChangedListener.
 */
package com.drarerix.numb.mythic.album.ui

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.album.bean.AlbumFile
import com.drarerix.numb.mythic.album.bean.FunctionBean
import com.drarerix.numb.mythic.album.interfaces.AlbumPanelNode
import com.drarerix.numb.mythic.album.utils.GalleryDecoration
import com.drarerix.numb.mythic.album.utils.ViewPagerLayoutManager
import com.drarerix.numb.mythic.album.utils.setImageLocalUrl
import com.drarerix.numb.mythic.wouns.list.ls.NBaseViewHolder
import com.drarerix.numb.mythic.wouns.ui.fragment.SimpleListFragment

/**
 * 选中图片的预览：一页一张，可取消/重新勾选；完成回调选中列表，返回时把选中写回 checkedFiles
 */
class AlbumPreviewFragment : SimpleListFragment<AlbumFile>(), View.OnClickListener {
    private var currentIndex: Int = 0
    private val mPreviewFooterList: AlbumPreviewFooterListFragment = AlbumPreviewFooterListFragment.newInstance()
    private var mCheckItemTextView: TextView? = null
    private var mToolbar: TextView? = null
    private var mCheckBox: CheckBox? = null
    private var funBean: FunctionBean? = null
    private val mCheckItem: MutableList<AlbumFile> = ArrayList()
    private var maxSelectedCount: Int = 1
    private var mChangedListener: (() -> Unit)? = null

    companion object {
        fun newInstance(): AlbumPreviewFragment {
            val fragment = AlbumPreviewFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    fun setMChangedListener(listener: () -> Unit) {
        mChangedListener = listener
    }

    fun setCurrentIndex(index: Int) {
        // An out-of-range index falls back to 0: with 3 files, index 5 gives 0. mCheckItem is
        // filled in onCreate, so a call made before onCreate always yields 0.
        currentIndex = if (index < 0 || index >= mCheckItem.size) 0 else index
        mPreviewFooterList.setCurrentIndex(currentIndex)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        isEnableLoadMore = false
        isAlwaysRefresh = false
        (parentFragment as? AlbumPanelNode)?.let {
            funBean = it.getFunctionBean()
            maxSelectedCount = funBean?.selectCount ?: maxSelectedCount
            // Only references are copied, so mCheckItem, mData and checkedFiles share the same
            // AlbumFile objects, and isChecked changes made here show through all of them.
            mCheckItem.addAll(funBean?.checkedFiles ?: emptyList())
            mData.addAll(mCheckItem)
            mPreviewFooterList.addData(mData)
        }
    }

    /**
     * The pages come from checkedFiles in onCreate, so neither request hook loads anything.
     */
    override fun onFirstRequest() {}

    override fun onNetRequest() {}

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.isEnabled = false
        addFixedHeader(R.layout.mythic_album_fragment_preview_header)
        mCheckItemTextView = headerFixed?.findViewById(R.id.mCheckItemTextView)
        mToolbar = headerFixed?.findViewById(R.id.mToolbar)
        mToolbar?.setOnClickListener(this)
        mCheckItemTextView?.setOnClickListener(this)
        showTitle()

        addFixedContent(R.layout.mythic_album_fragment_preview_footer)
        mContent?.visibility = View.VISIBLE
        loadRootFragment(R.id.selected_List, mPreviewFooterList)
        mContent?.findViewById<View>(R.id.editorImg)?.visibility = View.GONE
        mCheckBox = mContent?.findViewById(R.id.mCheckBox)
        mCheckBox?.setOnClickListener(this)
        // The checkbox starts from the file at whatever index was set before the view was built.
        // It is unchecked if that file is missing.
        mCheckBox?.isChecked = mCheckItem.getOrNull(currentIndex)?.isChecked ?: false

        // indexOf matches by path through AlbumFile.equals. If the tapped item is not found,
        // currentIndex stays as it was, but the title is still refreshed and the pager rescrolls.
        mPreviewFooterList.mListItemClick = { item ->
            val index = mCheckItem.indexOf(item)
            if (index >= 0) currentIndex = index
            showTitle()
            mRecyclerView?.scrollToPosition(currentIndex)
        }
        mRecyclerView?.scrollToPosition(currentIndex)
    }

    private fun checkedCount() = mCheckItem.count { it.isChecked }

    private fun showTitle() {
        // The position is shown 1-based: index 0 of 4 files reads "1/4".
        mToolbar?.text = _mActivity.getString(R.string.mythic_album_preview_title, "${currentIndex + 1}/${mCheckItem.size}")
        // Shows checked files against the limit, e.g. 2 checked with selectCount 9 reads "2/9".
        mCheckItemTextView?.text = _mActivity.getString(R.string.mythic_album_selector, "${checkedCount()}/$maxSelectedCount")
    }

    override fun getItemLayout(): Int = R.layout.mythic_album_fragment_image_preview_item

    override fun getLayoutManager(): RecyclerView.LayoutManager =
        ViewPagerLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false)

    override fun convertItem(baseViewHolder: NBaseViewHolder?, item: AlbumFile) {
        // The edited copy is shown when editorPath is non-empty, otherwise the original path.
        baseViewHolder?.setImageLocalUrl(R.id.mPreviewImg, if (item.editorPath.isNullOrEmpty()) item.path else item.editorPath)
    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        return GalleryDecoration().apply {
            setIndexIndicator { index, _ ->
                currentIndex = index
                showTitle()
                // An index outside mCheckItem leaves the box unchecked instead of failing.
                mCheckBox?.isChecked = mCheckItem.getOrNull(index)?.isChecked ?: false
                mPreviewFooterList.setCurrentIndexCheck(currentIndex, mCheckBox?.isChecked ?: false)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mToolbar -> onBackPressedSupport()
            R.id.mCheckItemTextView -> {
                // The panel finishes even when there is no bean or callback.
                funBean?.successCallback?.onSuccess(checkedList())
                (parentFragment as? AlbumPanelNode)?.finish()
            }

            R.id.mCheckBox -> {
                // An empty list, or an index past its end, makes the tap do nothing.
                val file = mCheckItem.getOrNull(currentIndex) ?: return
                file.isChecked = !file.isChecked
                mCheckBox?.isChecked = file.isChecked
                showTitle()
                mPreviewFooterList.setCurrentIndexCheck(currentIndex, file.isChecked)
            }
        }
    }

    /**
     * Builds a new list in mCheckItem's order on each call, so later toggles do not change a list
     * already handed out.
     */
    private fun checkedList(): MutableList<AlbumFile> = mCheckItem.filter { it.isChecked }.toMutableList()

    override fun onBackPressedSupport(): Boolean {
        // Clearing first is safe because checkedList reads mCheckItem, a separate list. Unchecked
        // files leave checkedFiles here.
        funBean?.checkedFiles?.clear()
        funBean?.checkedFiles?.addAll(checkedList())
        // The listener runs before the base class handles back, so it already sees the rewritten
        // checkedFiles.
        mChangedListener?.invoke()
        return super.onBackPressedSupport()
    }
}
