/*
 * Shows the checked album files as a horizontal pager of looping video players, with a header for
 * position and selected count and a footer fragment listing the same files. onCreate copies the
 * checked files from the parent AlbumPanelNode's FunctionBean into both mCheckItem and the list
 * data, so a page position is also an index into mCheckItem. Paging, footer clicks and the
 * decoration's index callback keep currentIndex, the title, the checkbox and the footer highlight
 * in step. Checkbox clicks toggle each file's isChecked and count how many are unchecked. Back
 * writes the filtered list into the bean, while the done text hands it to the success callback and
 * finishes the panel.
 */
package com.drarerix.numb.mythic.album.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.album.bean.AlbumFile
import com.drarerix.numb.mythic.album.bean.FunctionBean
import com.drarerix.numb.mythic.album.interfaces.AlbumPanelNode
import com.drarerix.numb.mythic.album.utils.GalleryDecoration
import com.drarerix.numb.mythic.album.utils.JZMediaExo
import com.drarerix.numb.mythic.album.utils.OnViewPagerListener
import com.drarerix.numb.mythic.album.utils.ViewPagerLayoutManager
import com.drarerix.numb.mythic.album.utils.videoLocalUrl
import com.drarerix.numb.mythic.album.utils.videolist.visibility.items.ListItem
import com.drarerix.numb.mythic.album.utils.videolist.visibility.scroll.ItemsProvider
import com.drarerix.numb.mythic.album.utils.videolist.widget.video_view.AlbumVideoPlayer
import com.drarerix.numb.mythic.wouns.list.ls.NBaseViewHolder
import com.drarerix.numb.mythic.wouns.ui.fragment.SimpleListFragment
import com.drarerix.numb.mythic.wouns.utils.netVideoUrl

class AlbumVideoPreviewFragment : SimpleListFragment<AlbumFile>(), View.OnClickListener,
    OnViewPagerListener, ItemsProvider {
    /**
     * Index shared by the pager, mCheckItem and the footer; set by setCurrentIndex, footer clicks,
     * the decoration callback and onPageSelected.
     */
    private var currentIndex: Int = 0
    /**
     * Created in init, so onCreate's addData and a setCurrentIndex call made before the view
     * exists reach the same footer instance.
     */
    private var mPreviewFooterList: AlbumPreviewFooterListFragment

    //顶部当前选中数量统计与完成
    private var mCheckItemTextView: TextView? = null

    //顶部展示位置标识
    private var mToolbar: TextView? = null

    //编辑功能
    private var editorImg: TextView? = null

    //是否被选中的标识
    private var mCheckBox: CheckBox? = null
    private var funBean: FunctionBean? = null

    /**
     * The same AlbumFile objects as mData; toggling isChecked here decides what
     * computerCheckItemList returns.
     */
    private val mCheckItem: MutableList<AlbumFile> = ArrayList()
    private var maxSelectedCount: Int = 1
    /**
     * Net number of files toggled off; the header shows size minus this, e.g. 3 files with one
     * unchecked reads "2/max".
     */
    private var unCheckItemCount: Int = 0

    init {
        this.mPreviewFooterList = AlbumPreviewFooterListFragment.newInstance()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
        isEnableLoadMore = false
        isAlwaysRefresh = false

        // Without an AlbumPanelNode parent the list stays empty and funBean stays null, so done
        // and back leave no bean to update.
        val panel = parentFragment as? AlbumPanelNode
        if (panel != null) {
            funBean = panel.getFunctionBean()
            // Keeps the default of 1 when there is no bean.
            maxSelectedCount = funBean?.getSelectCount() ?: maxSelectedCount
            mCheckItem.addAll(funBean?.getCheckedFiles() ?: emptyList())
            mData.addAll(mCheckItem)
            mPreviewFooterList.addData(mData)
        }
    }

    override fun onFirstRequest() {

    }

    /**
     * Starts playback once the list is ready; autoPlayVideo plays the first child view rather than
     * looking up currentIndex.
     */
    override fun onInitComplete() {
        autoPlayVideo(currentIndex)
    }

    override fun onNetRequest() {

    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mSwipeRefreshLayout?.setEnabled(false)

        initHeaderView()
        initContentFrameView()


        // Applies an index given through setCurrentIndex before the view was built.
        mRecyclerView?.scrollToPosition(currentIndex)

        // Finds the clicked file by equality; with no match currentIndex is unchanged, and with
        // duplicates the last match wins.
        mPreviewFooterList.mListItemClick = {
            var index = 0
            for (file in mCheckItem) {
                if (it == file) {
                    currentIndex = index
                }
                index++
            }

            mToolbar?.text = _mActivity.getString(
                R.string.mythic_album_preview_title,
                (currentIndex + 1).toString() + "/" + mCheckItem.size
            )
            mRecyclerView?.scrollToPosition(currentIndex)
        }

        mRecyclerView?.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {}
            // When a page leaves the window, the shared player is released only if that page holds
            // the URL now playing and it is not fullscreen, so a fullscreen video keeps going.
            override fun onChildViewDetachedFromWindow(view: View) {
                val videoPlayer = view.findViewById<AlbumVideoPlayer>(R.id.mVideoFrame)
                if (videoPlayer != null) {
                    if (Jzvd.CURRENT_JZVD != null && videoPlayer.jzDataSource != null &&
                        videoPlayer.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.currentUrl)
                    ) {
                        if (Jzvd.CURRENT_JZVD != null
                            && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN
                        ) {
                            Jzvd.releaseAllVideos()
                        }
                    }
                }
            }
        })
    }

    /**
     * The position argument is not read; the video on the RecyclerView's first child starts after
     * preloading.
     */
    private fun autoPlayVideo(position: Int) {
        //自动播放
        if (mRecyclerView != null && mRecyclerView?.getChildAt(0) != null) {
            mRecyclerView?.getChildAt(0)
                ?.findViewById<AlbumVideoPlayer>(R.id.mVideoFrame)
                ?.startVideoAfterPreloading()
        }
    }

    companion object {

        fun newInstance(): AlbumVideoPreviewFragment {

        // Arguments stay empty; the data comes from the parent panel in onCreate.
        val args = Bundle()

        val fragment = AlbumVideoPreviewFragment()
        fragment.arguments = args
        return fragment
    }
    }
    private fun initHeaderView() {
        addFixedHeader(R.layout.mythic_album_fragment_preview_header)
        mCheckItemTextView = headerFixed?.findViewById(R.id.mCheckItemTextView)
        mToolbar = headerFixed?.findViewById(R.id.mToolbar)

        // Nothing is unchecked yet, so the header starts with the full count over
        // maxSelectedCount.
        mCheckItemTextView?.text = _mActivity.getString(
            R.string.mythic_album_selector,
            mCheckItem.size.toString() + "/" + maxSelectedCount
        )
        mToolbar?.text = _mActivity.getString(
            R.string.mythic_album_preview_title,
            (currentIndex + 1).toString() + "/" + mCheckItem.size
        )


        mToolbar?.setOnClickListener(this)
        mCheckItemTextView?.setOnClickListener(this)
    }

    private fun initContentFrameView() {
        addFixedContent(R.layout.mythic_album_fragment_preview_footer)
        mContent?.visibility = View.VISIBLE
        // The footer list fragment is placed in the selected_List container inside the footer
        // layout.
        loadRootFragment(R.id.selected_List, mPreviewFooterList)

        editorImg = mContent?.findViewById(R.id.editorImg)
        mCheckBox = mContent?.findViewById(R.id.mCheckBox)


        // The edit entry is hidden.
        editorImg?.visibility = View.GONE
        editorImg?.setOnClickListener(this)
        mCheckBox?.setOnClickListener(this)
    }

    public override fun getItemLayout(): Int {
        return R.layout.mythic_album_fragment_video_preview_item
    }

    override fun listItemSize(): Int {
        return mData.size
    }


    override fun getLayoutManager(): RecyclerView.LayoutManager {
        // Horizontal paging manager that reports page selection and release back to this fragment.
        val pagerLayoutManager = ViewPagerLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false)
        pagerLayoutManager.setOnViewPagerListener(this)

        return pagerLayoutManager
    }

    override fun convertItem(holder: NBaseViewHolder?, item: AlbumFile) {
        val videoPlayer = holder?.getView<AlbumVideoPlayer>(R.id.mVideoFrame)

        // Each page gets its own looping data source on the Exo media engine; the poster is loaded
        // by the local or the network loader, according to isFormLocal.
        val jz = JZDataSource(item.path)
        jz.looping = true
        videoPlayer?.setUp(jz, Jzvd.SCREEN_NORMAL, JZMediaExo::class.java)
       if (item.isFormLocal){
            videoPlayer?.posterImageView?.videoLocalUrl(item.path)
        }else {
            videoPlayer?.posterImageView?.netVideoUrl(item.path)
       }
    }


    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        val itemDecoration: GalleryDecoration = GalleryDecoration()
        // Called with the shown index and the list size, e.g. index 0 of 3 sets the title to "1/3"
        // and syncs currentIndex, the checkbox and the footer highlight.
        itemDecoration.setIndexIndicator { index, size ->
            mToolbar?.text = _mActivity.getString(
                R.string.mythic_album_preview_title,
                (index + 1).toString() + "/" + size
            )
            currentIndex = index

            mCheckBox?.isChecked = mCheckItem.get(index).isChecked

            mPreviewFooterList.setCurrentIndexCheck(currentIndex, mCheckBox?.isChecked ?: false)
        }

        return itemDecoration
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mToolbar -> onBackPressedSupport()
            R.id.mCheckItemTextView -> {
                // The done text sends the computed list to the bean's success callback, then
                // closes the parent panel.
                funBean?.getSuccessCallback()?.onSuccess(computerCheckItemList())
                (parentFragment as? AlbumPanelNode)?.finish()
            }

            R.id.mCheckBox -> {
                // Flips the current file and adjusts the counter: unchecking 1 of 3 makes the
                // count 1 and the header "2/max", and rechecking brings it back to 0.
                mCheckItem.get(currentIndex).isChecked = !mCheckItem.get(currentIndex).isChecked
                if (!mCheckItem.get(currentIndex).isChecked) {
                    unCheckItemCount++
                } else {
                    unCheckItemCount--
                }
                mCheckItemTextView?.text = _mActivity.getString(
                    R.string.mythic_album_selector,
                    (mCheckItem.size - unCheckItemCount).toString() + "/" + maxSelectedCount
                )
                // The CheckBox has already toggled itself on click, so its state matches the
                // file's new isChecked.
                mPreviewFooterList.setCurrentIndexCheck(currentIndex, mCheckBox?.isChecked ?: false)
            }

            R.id.editorImg -> {
            }
        }
    }


    override fun onPageSelected(position: Int, isBottom: Boolean) {
        // Repeated selection of the same page neither restarts nor re-plays the video.
        if (currentIndex == position) return
        autoPlayVideo(position)
        currentIndex = position
    }

    override fun onPageRelease(isNext: Boolean, position: Int) {
        // Only releasing the current page stops playback, so releases of pages next to it are
        // ignored.
        if (currentIndex == position) Jzvd.releaseAllVideos()
    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }

    override fun onBackPressedSupport(): Boolean {
        // The player consumes back first, e.g. to leave fullscreen, before the selection is
        // synced.
        if (Jzvd.backPress()) return true

        //同步选中的数据，更新到外部
        funBean?.getCheckedFiles()?.clear()
        // The bean's list is cleared and refilled in place, so whoever holds that list sees the
        // new selection.
        funBean?.getCheckedFiles()?.addAll(computerCheckItemList())
        // Notifies the host after the bean holds the new selection.
        mChangedListener?.invoke()

        return super.onBackPressedSupport()
    }

    private fun computerCheckItemList(): MutableList<AlbumFile> {
        //迭代处理，编辑的地址返回
        for (file in mCheckItem) {
            // A non-empty editorPath replaces path on the shared objects themselves.
            if (!TextUtils.isEmpty(file.editorPath)) file.path = file.editorPath
        }

        val callbackData = ArrayList<AlbumFile>()
        // With nothing unchecked, the whole list is returned without filtering.
        if (unCheckItemCount > 0) {
            //有新的选中改变
            for (file in mCheckItem) {
                if (file.isChecked) callbackData.add(file)
            }
        } else {
            callbackData.addAll(mCheckItem)
        }
        return callbackData
    }

    /**
     * Invoked from onBackPressedSupport after the bean's checked files are rewritten.
     */
    var mChangedListener: (() -> Unit)? = null

    private var mScrollState: Int = 0

    /**外部设置位置
     * **/
    fun setCurrentIndex(index: Int) {
        currentIndex = index
        // Out-of-range indices fall back to 0; before onCreate fills mCheckItem its size is 0, so
        // any index becomes 0.
        if (currentIndex < 0 || currentIndex >= mCheckItem.size) currentIndex = 0
        mPreviewFooterList.setCurrentIndex(currentIndex)
    }

    override fun getListItem(position: Int): ListItem? {
        val holder = mRecyclerView?.findViewHolderForAdapterPosition(position)
        // Returns the page's mVideoFrame view as a ListItem when that position has a bound
        // NBaseViewHolder, otherwise null.
        return if (holder is NBaseViewHolder) holder.getView<View>(R.id.mVideoFrame) as? ListItem else null
    }
}
