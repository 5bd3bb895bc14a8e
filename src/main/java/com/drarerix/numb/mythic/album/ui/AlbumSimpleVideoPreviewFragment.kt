/*
 * Shows a set of video files as horizontal pages, one at a time, and plays the visible page with
 * the Jzvd player. setFunctionBean fills both the selection list and the adapter data, and the
 * title's total count is read from that list when the header is built. Page changes come in
 * through the pager listener and the gallery decoration. Both update currentIndex, and the
 * decoration also updates the "n/size" title. Playback is released when the current page is
 * released, when the playing item's view detaches outside fullscreen, and on pause.
 */
package com.drarerix.numb.mythic.album.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.album.bean.AlbumFile
import com.drarerix.numb.mythic.album.bean.FunctionBean
import com.drarerix.numb.mythic.album.bean.FunctionVideoBean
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

import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

class AlbumSimpleVideoPreviewFragment : SimpleListFragment<AlbumFile>(),
    View.OnClickListener, ItemsProvider, OnViewPagerListener {

    private val mCheckItem: MutableList<AlbumFile> = mutableListOf()
    private var mCheckItemTextView: TextView? = null
    private var mToolbar: TextView? = null
    private var maxSelectedCount: Int = 1
    private var functionBean: FunctionBean? = null
    /**
     * Zero-based index of the shown page. The title shows it plus one, and onPageSelected and the
     * decoration callback both write it.
     */
    private var currentIndex = 0
    private var mScrollState: Int = 0

    /**
     * Appends without clearing, so a second call duplicates items. A null bean or list adds
     * nothing and leaves maxSelectedCount at 1. With three videos, maxSelectedCount becomes 3 and
     * mCheckItem and mData each gain three entries.
     */
    fun setFunctionBean(functionBean: FunctionVideoBean?) {
        this.functionBean = functionBean
        functionBean?.videoList?.also {
            maxSelectedCount = it.size
        }
        mCheckItem.addAll(functionBean?.videoList ?: emptyList())
        mData.addAll(mCheckItem)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This setter is static on Jzvd, so it affects every Jzvd player, not only this
        // fragment's.
        Jzvd.setVideoImageDisplayType(Jzvd.VIDEO_IMAGE_DISPLAY_TYPE_ORIGINAL)
        mSuperBackPressedSupport = false
        // All items come from setFunctionBean, and onNetRequest and onFirstRequest do nothing, so
        // paging and refresh are turned off.
        isEnableLoadMore = false
        isAlwaysRefresh = false
    }

    override fun getItemLayout(): Int {
        return R.layout.mythic_album_fragment_video_preview_item
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        addBagLayout(R.layout.mythic_cs_bg_layout)
        mSwipeRefreshLayout?.isEnabled = false
        initHeaderView()
        // Starts at currentIndex, which is 0 unless something changes it before the view is built.
        mRecyclerView?.scrollToPosition(currentIndex)
        mRecyclerView?.addOnChildAttachStateChangeListener(object :
            RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {

            }

            // Release playback when the playing item leaves the screen, unless it is in fullscreen
            override fun onChildViewDetachedFromWindow(view: View) {
                val videoView = view.findViewById<AlbumVideoPlayer>(R.id.mVideoFrame)
                // Only the page whose data source holds the URL now playing triggers a release. A
                // detach while the player is fullscreen leaves playback running.
                if (videoView != null
                    && Jzvd.CURRENT_JZVD != null
                    && videoView.jzDataSource != null
                    && videoView.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.currentUrl)
                    && Jzvd.CURRENT_JZVD != null
                    && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN
                ) {

                    Jzvd.releaseAllVideos()
                }
            }
        })
    }

    override fun onInitComplete() {
        // Starts playback once the list is initialized, so the first page plays without a scroll.
        autoPlayVideo(currentIndex)
    }

    override fun onNetRequest() {

    }

    override fun onFirstRequest() {

    }

    private fun initHeaderView() {
        addFixedHeader(R.layout.mythic_album_fragment_preview_header)
        mCheckItemTextView = headerFixed?.findViewById(R.id.mCheckItemTextView)
        mToolbar = headerFixed?.findViewById(R.id.mToolbar)
        mCheckItemTextView?.visibility = View.GONE
        mToolbar?.text = _mActivity.getString(
            R.string.mythic_album_preview_title,
            "${currentIndex + 1}/${mCheckItem.size}"
        )

        mToolbar?.setOnClickListener(this)

        mCheckItemTextView?.setOnClickListener(this)
    }


    override fun onPageSelected(position: Int, isBottom: Boolean) {
        // When the same page is reported again, this returns early so its video does not restart.
        if (currentIndex == position) return
        autoPlayVideo(position)
        currentIndex = position
    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }

    override fun onBackPressedSupport(): Boolean {
        // Jzvd gets the back press first. When it consumes the press, the fragment stays open.
        return if (Jzvd.backPress()) {
            true
        } else {
            super.onBackPressedSupport()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Tapping the toolbar title acts as back. The check-count view is hidden and has no
            // branch here.
            R.id.mToolbar -> onBackPressedSupport()
        }
    }

    override fun onCreateFragmentAnimator(): FragmentAnimator {

        return DefaultVerticalAnimator()
    }

    override fun convertItem(holder: NBaseViewHolder?, item: AlbumFile) {
        val jzvdStd: AlbumVideoPlayer? = holder?.getView<AlbumVideoPlayer>(R.id.mVideoFrame)
        // Each bind builds a new looping source from the item path and plays it with the
        // JZMediaExo engine. The poster loader depends on whether the file is local.
        val jzDataSource = JZDataSource(item.path)
        jzDataSource.looping = true
        jzvdStd?.setUp(jzDataSource, Jzvd.SCREEN_NORMAL, JZMediaExo::class.java)
        if (item.isFormLocal) {
            jzvdStd?.posterImageView?.videoLocalUrl(item.path)
        } else {
            jzvdStd?.posterImageView?.netVideoUrl(item.path)
        }

    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        // Pages scroll horizontally, and page selection and release events are sent back to this
        // fragment.
        return ViewPagerLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false).apply {
            setOnViewPagerListener(this@AlbumSimpleVideoPreviewFragment)
        }
    }

    override fun onPageRelease(isNext: Boolean, position: Int) {
        // Releases playback only when the released page is the one being shown.
        if (currentIndex == position) {
            Jzvd.releaseAllVideos()
        }
    }

    override fun listItemSize(): Int {
        return mData.size
    }

    /**
     * Returns the video frame of a bound holder as a ListItem. It returns null when the position
     * has no holder, for example when it is off-screen, or when the holder is not an
     * NBaseViewHolder.
     */
    override fun getListItem(position: Int): ListItem? {
        return (mRecyclerView?.findViewHolderForAdapterPosition(position))?.let {
            if (it is NBaseViewHolder)
                it.getView<View>(R.id.mVideoFrame) as ListItem?
            else
                null
        }
    }

    private fun autoPlayVideo(position: Int) {
        // Plays the player in the RecyclerView's first attached child, which is the shown page
        // when one page fills the view. The position argument is not used to choose the child.
        if (mRecyclerView != null && mRecyclerView?.getChildAt(0) != null) {
            mRecyclerView?.getChildAt(0)?.apply {
                findViewById<AlbumVideoPlayer>(R.id.mVideoFrame)
                    ?.startVideoAfterPreloading()
            }
        }
    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration {

        return GalleryDecoration().apply {
            // The decoration reports index and size. For example, index 1 of 3 sets the title text
            // to "2/3" and sets currentIndex to 1.
            setIndexIndicator { index, size ->
                mToolbar?.text = _mActivity.getString(
                    R.string.mythic_album_preview_title,
                    "${index + 1}/$size"
                )
                currentIndex = index
            }
        }
    }
}
