/*
 * Shows the device's local media as a four-column grid from which the user picks files, up to a
 * limit taken from the parent panel's FunctionBean. onCreate reads that bean from an
 * AlbumPanelNode parent and registers a "file_scan" receiver. onInitView then builds the fixed
 * header (title and confirm), footer (folder switcher and preview) and the centre folder panel.
 * onNetRequest loads folders through MediaSuspendingTask, and reloadData shows the files of the
 * folder at currentFolder. The selection lives in mCheckItem and is copied into
 * funBean.checkedFiles after every toggle; presentData refreshes the counters whenever it changes.
 */
package com.drarerix.numb.mythic.album.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.format.Formatter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.album.bean.AlbumFile
import com.drarerix.numb.mythic.album.bean.AlbumFolder
import com.drarerix.numb.mythic.album.bean.FunctionBean
import com.drarerix.numb.mythic.album.global.AlbumAppGlobals
import com.drarerix.numb.mythic.album.interfaces.AlbumPanelNode
import com.drarerix.numb.mythic.album.media_reader.task.MediaSuspendingTask
import com.drarerix.numb.mythic.album.utils.localUrl
import com.drarerix.numb.mythic.album.utils.setImageLocalUrl
import com.drarerix.numb.mythic.album.utils.setVideoLocalUrl
import com.drarerix.numb.mythic.album.view.AlbumFolderLayout
import com.drarerix.numb.mythic.wouns.cus_views.loading_layout.LoadingLayout
import com.drarerix.numb.mythic.wouns.list.ls.NBaseViewHolder
import com.drarerix.numb.mythic.wouns.ui.fragment.SimpleListFragment
import com.drarerix.numb.mythic.wouns.utils.decoration.GridSpacingItemDecoration

class AlbumFragment : SimpleListFragment<AlbumFile>(),
    OnItemChildClickListener,
    View.OnClickListener, AlbumFolderFragment.AlbumFolderSelector {
  private var albumFolderName: TextView? = null
  private var albumFolderAvatar: ImageView? = null

  private var mToolbar: TextView? = null
  private var mPreViewTextView: TextView? = null
  /**
   * Folders from the latest media load; currentFolder indexes into this list, and the folder popup
   * always receives a copy of it.
   */
  private val mAlbumFolderData: MutableList<AlbumFolder> = mutableListOf()
  private val spanCount: Int = 4
  /**
   * Selected files across all folders; its size is checked against maxSelectedCount and shown in
   * both counters.
   */
  private val mCheckItem = HashSet<AlbumFile>()
  /**
   * Created once per fragment; onCreate makes this fragment its selector and intiCenter hosts it
   * inside the folder popup.
   */
  private val albumFolderFragment = AlbumFolderFragment.newInstance()
  private var mCheckItemTextView: TextView? = null

  /**
   * Stays 1 when there is no AlbumPanelNode parent or its bean has no selectCount.
   */
  private var maxSelectedCount = 1
  private var funBean: FunctionBean? = null
  /**
   * On a "file_scan" broadcast it marks the list as not loaded, rebuilds the selection from
   * funBean.checkedFiles and refreshes the counters; it does not itself reload the grid.
   */
  private val mFileReScan = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      Log.d(TAG, "onReceive: ")
      when (intent?.action) {
        "file_scan" -> {
          isLoaded = false
          mCheckItem.clear()
          mCheckItem.addAll(funBean?.checkedFiles ?: listOf())
          presentData()
        }
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Paired with unregisterReceiver in onDestroy; Android throws on unregistering a receiver that
    // is not registered, so both calls must stay in matching lifecycle methods.
    _mActivity.registerReceiver(mFileReScan, IntentFilter("file_scan"))
    albumFolderFragment.setAlbumFolderSelector(this)
    isEnableLoadMore = false
    isAlwaysRefresh = false
    (parentFragment as? AlbumPanelNode)?.let {
      funBean = it.getFunctionBean()
      maxSelectedCount = funBean?.selectCount ?: maxSelectedCount
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    _mActivity.unregisterReceiver(mFileReScan)
  }

  override fun getLayoutManager(): RecyclerView.LayoutManager {
    return GridLayoutManager(_mActivity, spanCount)
  }

  override fun getItemLayout(): Int = R.layout.mythic_album_fragment_item

  override fun convertItem(holder: NBaseViewHolder?, item: AlbumFile) {
    // mediaType 2 loads a video thumbnail and any other value loads an image; both show the
    // formatted size, and the selected overlay and check mark follow item.isChecked.
    if (item.mediaType == 2) {
      holder?.setVideoLocalUrl(R.id.bg_cover, item.path)
        ?.setText(
          R.id.mSizeTv,
          Formatter.formatFileSize(AlbumAppGlobals.getContext(), item.size)
        )
        ?.setViewVisible(R.id.selectedCover, item.isChecked)
        ?.setViewSelect(R.id.albumChecked, item.isChecked)

    } else {
      holder?.setImageLocalUrl(R.id.bg_cover, item.path)
        ?.setText(
          R.id.mSizeTv,
          Formatter.formatFileSize(AlbumAppGlobals.getContext(), item.size)
        )
        ?.setViewVisible(R.id.selectedCover, item.isChecked)
        ?.setViewSelect(R.id.albumChecked, item.isChecked)
    }
  }

  override fun addItemDecoration(): RecyclerView.ItemDecoration {
    // Spacing between the spanCount columns, converted from 2dp to pixels.
    return GridSpacingItemDecoration(spanCount, SizeUtils.dp2px(2f), true)
  }

  override fun addHeaderAndFooterInList() {
    super.addHeaderAndFooterInList()
    intiListHeader()
  }

  private var albumFolderMask: AlbumFolderLayout? = null
  /**
   * Index of the folder being shown; it survives rescans and is reset to 0 by reloadData when it
   * runs past the list.
   */
  private var currentFolder = 0

  /**
   * Replaces the content area with the folder panel. The toggle listener disables swipe-to-refresh
   * and selects the folder name while the popup is open. The folder fragment is placed in the
   * popup's container, or in id 0 if that view is missing.
   */
  private fun intiCenter() {
    mContent?.removeAllViews()
    mContent?.visibility = View.VISIBLE
    addFixedContent(R.layout.mythic_album_fragment_folder_panel)
    albumFolderMask = mContent?.findViewById(R.id.albumFolderMask)
    albumFolderMask?.setToggleListener {
      mSwipeRefreshLayout?.isEnabled = !(albumFolderMask?.isOnShowIng() ?: false)

      albumFolderName?.isSelected = albumFolderMask?.isOnShowIng() ?: false
    }
    loadRootFragment(
      albumFolderMask?.albumFolderPopupMenuViews?.id ?: 0,
      this@AlbumFragment.albumFolderFragment
    )
  }

  /**
   * Registers clicks on each item's check mark. The camera header appears only when isUseCamera is
   * set, and existing headers are removed first so repeated calls never stack two.
   */
  private fun intiListHeader() {
    mAdapter?.addChildClickViewIds(R.id.albumChecked)
    mAdapter?.setOnItemChildClickListener(this)

    funBean?.let {
      if (it.isUseCamera) {
        val headerView: View =
          LayoutInflater.from(_mActivity).inflate(
            R.layout.mythic_album_fragment_list_header,
            this.view as ViewGroup,
            false
          )

        mAdapter?.removeAllHeaderView()
        mAdapter?.addHeaderView(headerView)

        headerView.findViewById<ImageView>(R.id.mCameraCover).apply {
          setOnClickListener(this@AlbumFragment)
          setImageResource(R.drawable.mythic_album_camera_icon)
        }
      }
    }
  }

  /**
   * presentData runs last because it writes to the counter views that intiRootHeader and
   * intiRootFooter look up; called earlier, its null-safe calls would do nothing.
   */
  override fun onInitView(savedInstanceState: Bundle?) {
    super.onInitView(savedInstanceState)
    mAdapter?.headerWithEmptyEnable = true

    intiRootHeader()
    intiRootFooter()
    intiCenter()
    presentData()
  }

  private fun intiRootHeader() {
    headerFixed?.removeAllViews()
    addFixedHeader(R.layout.mythic_album_fragment_root_header)
    mToolbar = headerFixed?.findViewById(R.id.mToolbar)
    // An unknown or missing mediaType falls back to the generic file title.
    mToolbar?.text = when (funBean?.mediaType) {
      "image" -> AlbumAppGlobals.getContext().getString(R.string.mythic_album_pic)
      "video" -> AlbumAppGlobals.getContext().getString(R.string.mythic_album_video)
      "all" -> AlbumAppGlobals.getContext().getString(R.string.mythic_album_media)
      else -> AlbumAppGlobals.getContext().getString(R.string.mythic_album_file)
    }

    mToolbar?.setOnClickListener {
      onBackPressedSupport()
    }
    mCheckItemTextView = headerFixed?.findViewById(R.id.mCheckItemTextView)

    // Hands a snapshot list of the selection to the success callback, then closes the panel;
    // presentData enables this view only when something is selected.
    mCheckItemTextView?.setOnClickListener {
      funBean?.successCallback?.onSuccess(mCheckItem.toList())
      (parentFragment as? AlbumPanelNode)?.finish()
    }
  }

  private fun intiRootFooter() {
    footerFixed?.removeAllViews()

    addFixedFoot(R.layout.mythic_album_fragment_root_footer)
    mPreViewTextView = footerFixed?.findViewById(R.id.mPreViewTextView)
    albumFolderAvatar = footerFixed?.findViewById(R.id.albumFolderAvatar)
    albumFolderName = footerFixed?.findViewById(R.id.albumFolderName)

    footerFixed?.findViewById<View?>(R.id.albumFolderLayout)?.setOnClickListener(this)

    // Does nothing with an empty selection. The image preview is used only for mediaType "image"
    // and the video preview for anything else. Both start at index 0 and, on change, rebuild the
    // selection from funBean.checkedFiles and redraw the grid.
    mPreViewTextView?.setOnClickListener {
      if (mCheckItem.isEmpty()) return@setOnClickListener
      if (funBean?.mediaType == "image") {
        val albumPreviewFragment = AlbumPreviewFragment.newInstance()
        albumPreviewFragment.setCurrentIndex(0)
        albumPreviewFragment.setMChangedListener {
          mCheckItem.clear()
          mCheckItem.addAll(funBean?.checkedFiles ?: listOf())
          mAdapter?.notifyDataSetChanged()
          presentData()
        }
        supportDelegate.start(albumPreviewFragment)
      } else {
        val albumPreviewFragment = AlbumVideoPreviewFragment.newInstance()
        albumPreviewFragment.setCurrentIndex(0)
        albumPreviewFragment.mChangedListener = {
          mCheckItem.clear()
          mCheckItem.addAll(funBean?.checkedFiles ?: listOf())
          mAdapter?.notifyDataSetChanged()
          presentData()
        }
        supportDelegate.start(albumPreviewFragment)

      }
    }
  }

  override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
    when (view.id) {
      R.id.albumChecked -> {
        val item = mAdapter?.getItem(position)
        // The limit blocks only additions. With a limit of 3 and 3 selected, tapping an unchecked
        // item shows the toast, while tapping a checked one still unselects it.
        if (mCheckItem.size >= maxSelectedCount && item != null && !item.isChecked) {
          Toast.makeText(_mActivity, "最多选${maxSelectedCount}", Toast.LENGTH_SHORT).show()
          return
        }

        item?.apply {
          isChecked = !isChecked
        }
        if (item?.isChecked == true) {
          mCheckItem.add(item)
        } else if (item != null) {
          mCheckItem.remove(item)
        }

        // Mirrors the selection into the bean, which the preview screens and the rescan receiver
        // read back.
        funBean?.checkedFiles?.clear()
        funBean?.checkedFiles?.addAll(mCheckItem)
        presentData()
        // Adapter positions count header views, so with the camera header, data item 0 is
        // refreshed at adapter position 1.
        val mCheckedItemPosition = position + (mAdapter?.headerLayoutCount ?: 0)
        mAdapter?.notifyItemChanged(mCheckedItemPosition)
      }

      else -> {}
    }
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.albumFolderLayout -> {
        // Opens or closes the popup and gives the folder list a copy of the folders plus the
        // current index, so it can mark the active folder.
        albumFolderMask?.toggle()
        albumFolderFragment.loadListData(mutableListOf<AlbumFolder>().apply {
          addAll(mAlbumFolderData)
        }, currentFolder)
      }

      R.id.mCameraCover -> {

      }

      else -> {}
    }
  }

  private fun presentData() {
    // With 2 files selected and a limit of 9 the confirm text receives "2/9" and the preview text
    // "2"; both views are enabled only above zero.
    mCheckItemTextView?.text =
      _mActivity.getString(R.string.mythic_album_selector, "${mCheckItem.size}/$maxSelectedCount")
    mCheckItemTextView?.isEnabled = mCheckItem.size > 0
    mPreViewTextView?.text =
      _mActivity.getString(R.string.mythic_album_selector_preview, "${mCheckItem.size}")
    mPreViewTextView?.isEnabled = mCheckItem.size > 0
  }

  override fun onNetRequest() {
    mLoading?.showLoading()
    loadMedia()
  }

  /**
   * The callback switches from the loading view to content and passes the loaded folders to
   * reloadData.
   */
  private fun loadMedia() {
    MediaSuspendingTask.instance
      .getMediaList(lifecycleScope, funBean) {
        mLoading?.showContent()
        reloadData(it)
      }
  }

  /**
   * Clears mAlbumFolderData before refilling it from the argument, so callers must pass a separate
   * collection, not this list itself.
   */
  private fun reloadData(it: Collection<AlbumFolder>) {
    mAlbumFolderData.clear()
    mAlbumFolderData.addAll(it)
    // A rescan that yields fewer folders than the kept index goes back to the first folder. With
    // no folder at all the list shows empty.
    if (currentFolder >= mAlbumFolderData.size) currentFolder = 0
    val folder = mAlbumFolderData.getOrNull(currentFolder)
    loadListDate(folder?.albumFiles)
    // The first file's path becomes the folder avatar; an empty or missing folder passes "#"
    // instead.
    val localPath =
      if (folder != null && folder.albumFiles.isNotEmpty()) folder.albumFiles.get(0).path else "#"
    albumFolderAvatar?.localUrl(localPath)
    albumFolderName?.text = folder?.name

    Log.d(TAG, "reloadData:${mAlbumFolderData.size}")
    // With zero or one folder the footer, folder panel and confirm view are hidden; nothing here
    // makes them visible again.
    if (mAlbumFolderData.isEmpty()) {
      footerFixed?.visibility = View.GONE
      mContent?.visibility = View.GONE

      mCheckItemTextView?.visibility = View.GONE
    } else if (mAlbumFolderData.size <= 1) {
      footerFixed?.visibility = View.GONE
      mContent?.visibility = View.GONE

      mCheckItemTextView?.visibility = View.GONE
    }
  }

  override fun preEmptyView() {
    val mEmptyView = listEmptyView
    val mediaType = funBean?.mediaType
    mEmptyView?.findViewById<LoadingLayout>(R.id.mStateLayout)?.apply {
      // Only "image" and "video" have their own empty texts; "all" and every other value share the
      // general media text.
      mEmptyText = when (mediaType) {
        "image" -> AlbumAppGlobals.getContext()
          .getString(R.string.mythic_album_no_img)

        "video" -> AlbumAppGlobals.getContext()
          .getString(R.string.mythic_album_no_video)

        else -> AlbumAppGlobals.getContext()
          .getString(R.string.mythic_album_no_media)
      }
    }
    mEmptyView?.apply {
      findViewById<LoadingLayout>(R.id.mStateLayout)?.showEmpty()
    }
  }

  /**
   * Selecting the folder already shown does nothing. Otherwise the fragment reloads from a copy
   * because reloadData clears mAlbumFolderData first, then closes the popup.
   */
  override fun onSelector(position: Int) {
    if (currentFolder != position) {
      currentFolder = position
      reloadData(mutableListOf<AlbumFolder>().apply {
        addAll(mAlbumFolderData)
      })
      albumFolderMask?.toggle()
    }
  }

  /**
   * Closes an open folder popup first, otherwise leaves back handling to the parent panel; it
   * always returns true, so the event is consumed.
   */
  override fun onBackPressedSupport(): Boolean {
    if (albumFolderMask?.isOnShowIng() == true) {
      albumFolderMask?.toggle()
    } else {
      (parentFragment as? AlbumPanelNode)?.onBackPressed()
    }
    return true
  }

  companion object {
    private const val TAG: String = "AlbumFragment"
    private const val TAG_ID: Int = 1000

    /**
     * The returned fragment carries an empty arguments bundle; all of its configuration comes from
     * the parent's FunctionBean in onCreate.
     */
    @JvmStatic
    fun newInstance(): AlbumFragment {

      val args = Bundle()
      val fragment = AlbumFragment()
      fragment.arguments = args
      return fragment
    }
  }
}
