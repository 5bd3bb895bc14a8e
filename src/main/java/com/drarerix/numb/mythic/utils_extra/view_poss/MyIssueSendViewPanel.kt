/*
 * Shows a horizontal row of image slots for a post being written, and uploads the chosen images.
 * initView adds maxPicCount() null placeholders, and clear adds them again after clears(); picks
 * only overwrite entries with setData, so the row keeps that many slots. Tapping a slot opens the
 * media picker. Its callback puts the picked entity into the tapped slot if that slot is filled,
 * and otherwise into the leftmost null slot. mCurrentAlbumFiles records the shown entities so that
 * a repeat pick is dropped. uploadImg sends the non-null paths through UploadImgUtil with
 * attachFragment's lifecycleScope, and passes null while attachFragment is unset.
 */
package com.drarerix.numb.mythic.utils_extra.view_poss

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.album.utils.setImageLocalUrl
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.utils.pick_up_media.CopyManager
import com.drarerix.numb.mythic.utils.pick_up_media.PickUpMediaEntity
import com.drarerix.numb.mythic.utils_extra.instrue.UploadImgUtil
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.AbsViewPanel
import com.drarerix.numb.mythic.wouns.list.ls.NBaseQuickAdapter
import com.drarerix.numb.mythic.wouns.list.ls.NBaseViewHolder
import com.drarerix.numb.mythic.wouns.ui.activity.NBaseActivity
import com.drarerix.numb.mythic.wouns.ui.fragment.NBaseFragment
import kotlin.math.abs

/**
 * 我发帖子上传文件视图
 */
class MyIssueSendViewPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView),
    OnItemChildClickListener {
    var attachFragment: NBaseFragment? = null
    private var mAdapter: NBaseQuickAdapter<PickUpMediaEntity?>? = null
    private var mImageLs: RecyclerView? = null

    /**
     * Entities currently shown in slots, used to reject a pick equal to one already present; a
     * replaced entity is removed, so it can be picked again later.
     */
    private val mCurrentAlbumFiles = mutableSetOf<PickUpMediaEntity>()

    /**
     * 当前最大可添加个数
     */
    private fun currentAvailableCount(): Int {
        // The slot count stays at maxPicCount(), so imgSize never exceeds it and this is the
        // number of empty slots: 0 filled gives 3, 2 filled gives 1, and 3 filled gives 0.
        return abs(imgSize - maxPicCount())
    }

    /**
     * 可添加初始化个数
     */
    private fun maxPicCount(): Int = 3

    /**
     * 查询list中null的缩影
     */
    private fun nullIndex(): Int {
        // Scans from index 0, so the leftmost empty slot is returned; -1 means every slot is
        // filled.
        mAdapter.also { baseM ->
            for (i in 0 until (baseM?.itemCount ?: 0)) {
                if (mAdapter?.getItem(i) == null) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * 初始化值为非空的个数
     */
    val imgSize: Int
        get() {
            // Placeholders are null, so only filled slots are counted.
            var count: Int = 0
            for (i in 0 until (mAdapter?.itemCount ?: 0)) {
                if (mAdapter?.getItem(i) != null) {
                    count += 1
                }
            }
            return count
        }

    override fun getLayoutId(): Int = R.layout.mythic_chanel_my_issue_send_view_holder
    override fun initView() {
        mImageLs = mContentView?.findViewById(R.id.mImageLs)
        mImageLs?.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        mImageLs?.setHasFixedSize(true)
        // Each row binds through onItemConvert after the base binding, so null placeholders render
        // as empty slots.
        mAdapter =
            object : NBaseQuickAdapter<PickUpMediaEntity?>(R.layout.mythic_chanel_my_issue_send_fragment_item_album) {
                override fun convert(holder: NBaseViewHolder, item: PickUpMediaEntity?) {
                    super.convert(holder, item)
                    onItemConvert(holder, item)
                }

            }
        // Seeds maxPicCount() null placeholders so that many tappable slots show before
        // anything is picked.
        for (i in 0 until maxPicCount()) {
            mAdapter?.addData(null)
        }

        mImageLs?.adapter = mAdapter

        // Only the delete button and the image cell report taps, and both go to onItemChildClick
        // below.
        mAdapter?.addChildClickViewIds(R.id.mDelete, R.id.my_send_issue_pic)
        mAdapter?.setOnItemChildClickListener(this)
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            width = FrameLayout.LayoutParams.MATCH_PARENT
            height = FrameLayout.LayoutParams.WRAP_CONTENT
        }
    }


    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.mDelete -> {}
            R.id.my_send_issue_pic -> {
                // DebouncingUtils rejects a repeated tap on the same view within its interval, so
                // the picker is not opened twice.
                if (!DebouncingUtils.isValid(view))
                    return
                /**
                 * 如果没有多余可选择的了则直接返回
                 */
                when (currentAvailableCount()) {
                    // With all slots filled, even a tap on a filled slot to replace its image
                    // returns here.
                    0 -> return
                }
                // The callback runs after picking, and position is still the slot that was tapped
                // when the picker opened.
                Numb.onPickUpMedia().setCallback(object : CopyManager.CopyCallback {
                    override fun onFinished(success: Boolean, mEntity: PickUpMediaEntity?) {
                        // A failed pick, a null entity, or an entity already in mCurrentAlbumFiles
                        // leaves the slots untouched; otherwise add() has already recorded the new
                        // entity.
                        if (!success || mEntity == null || !mCurrentAlbumFiles.add(mEntity)) {
                            return
                        }

                        if (mAdapter?.getItem(position) != null) {
                            mAdapter?.getItem(position)?.let { mCurrentAlbumFiles.remove(it) }
                            mAdapter?.setData(position, mEntity)
                        } else {
                            // A tap on an empty slot fills the leftmost empty one instead: with
                            // slots [A, null, null], tapping index 2 puts the pick at index 1.
                            val emptyIndex = nullIndex()
                            if (emptyIndex >= 0) {
                                mAdapter?.setData(emptyIndex, mEntity)
                            } else
                                mAdapter?.setData(position, mEntity)
                        }
                    }
                })
                    .startPickUpImage(mContext as NBaseActivity)
            }
        }
    }

    /**
     * Ties mPic's visibility to whether the slot holds an entity, then loads that entity's local
     * path, which is null for a placeholder.
     */
    private fun onItemConvert(holder: NBaseViewHolder?, item: PickUpMediaEntity?) {
        holder?.setJsVisible(R.id.mPic, item != null)
            ?.setImageLocalUrl(R.id.mPic, item?.path)
    }

    /**
     * Returns to the initial maxPicCount() empty placeholders and forgets every picked entity, so
     * earlier picks can be chosen again.
     */
    fun clear() {
        mAdapter?.clears()
        mCurrentAlbumFiles.clear()
        for (i in 0 until maxPicCount()) {
            mAdapter?.addData(null)
        }
    }

    /**
     * 向服务器上传图片
     */
    fun uploadImg(res: (List<String>) -> Unit) {
        // Paths come from filled slots in row order; placeholders and entities without a path are
        // skipped.
        val filePath = mutableListOf<String>()
        for (i in 0 until (mAdapter?.itemCount?:0)){
            mAdapter?.getItem(i)?.path?.let { filePath.add(it) }
        }
        UploadImgUtil.getInstance().onUploadImg(mContext,filePath,
            attachFragment?.lifecycleScope) {
            // A result shorter than the path list is reported as an empty list, so 3 paths and 2
            // returned values give listOf(). With no images, filePath is empty and any result
            // passes through.
            if (it.size >= filePath.size){
                res(it)
            }else res(listOf())
        }
    }
}
