/*
 * Shows a horizontal strip of maxPicItem image slots that the user fills from the media picker,
 * then uploads the chosen images. initView fills the adapter with one null entry per slot, so a
 * null item marks an empty slot and the list length stays fixed; clear restores that state. Taps
 * go through onItemChildClick, which keeps the adapter and mCurrentAlbumFiles in step and calls
 * mCallback after each accepted pick. uploadImg sends the filled slots' paths through
 * UploadImgUtil in attachFragment's lifecycleScope. Until initView runs, mAdapter is null, so
 * counts read 0 and clear adds no slots.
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

class ChargeFragmentFooterViewPanel(
    context: Context,
    mParentView: ViewGroup,
) : AbsViewPanel(context, mParentView), OnItemChildClickListener {
    companion object {
        private const val maxPicItem: Int = 20
        private const val TAG = "ChargeFragmentFooterVie"
    }

    private var mImageLs: RecyclerView? = null
    private var mAdapter: NBaseQuickAdapter<PickUpMediaEntity>? = null

    /**
     * Holds the entities currently shown in slots; its set semantics reject a pick equal to one
     * already present.
     */
    private val mCurrentAlbumFiles = linkedSetOf<PickUpMediaEntity>()

    var attachFragment: NBaseFragment? = null
    var mCallback: (() -> Unit)? = null

    private fun currentAvailableCount(): Int {
        // Since initView and clear keep exactly maxPicItem entries, this is the number of empty
        // slots, e.g. 3 images gives |3 - 20| = 17.
        return abs(getImgSize() - maxPicCount())
    }


    /**
     * Returns the lowest empty slot index, so new picks fill from the left; -1 when every slot is
     * taken.
     */
    private fun nullIndex(): Int {
        for (index in 0 until (mAdapter?.itemCount ?: 0)) {
            if (mAdapter?.getItem(index) == null) {
                return index
            }
        }
        return -1
    }

    /**
     * Empty and filled slots differ only in whether item is null; the filled case loads the
     * entity's local path into mPic.
     */
    private fun onItemConvert(holder: NBaseViewHolder?, item: PickUpMediaEntity?) {
        val isValid: Boolean = (item != null)
        if (holder != null) {
            holder.setJsVisible(R.id.mPic, isValid)
                ?.apply { setImageLocalUrl(R.id.mPic, item?.path) }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.mythic_chanel_charge_fragment_footer_view_holder
    }

    /**
     * This leaves the maxPicItem empty slots that initView creates, and forgets the picked files.
     */
    fun clear() {
        mAdapter?.clears()
        mCurrentAlbumFiles.clear()
        for (index in 0 until maxPicCount()) {
            mAdapter?.addData(null as PickUpMediaEntity?)
        }
    }


    @Suppress("PrivatePropertyName")
    private fun maxPicCount(): Int {
        return ChargeFragmentFooterViewPanel.maxPicItem
    }

    fun getImgSize(): Int {
        var size = 0
        for (index in 0 until (mAdapter?.itemCount ?: 0)) {
            if (mAdapter?.getItem(index) != null) {
                size++
            }
        }
        return size
    }

    override fun initView() {
         mImageLs = mContentView?.findViewById(R.id.mImageLs)

        mImageLs?.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        mImageLs?.setHasFixedSize(true)

        mAdapter = object : NBaseQuickAdapter<PickUpMediaEntity>(R.layout.mythic_chanel_charge_fragment_money_type_albun) {
            override fun convert(holder: NBaseViewHolder, item: PickUpMediaEntity?) {
                super.convert(holder, item)
                onItemConvert(holder, item)
            }
        }

        // Null entries are added as placeholders so every slot has a row the user can tap.
        for (index in 0 until maxPicCount()) {
            mAdapter?.addData(null as PickUpMediaEntity?)
        }

        mImageLs?.adapter = mAdapter



        mAdapter?.addChildClickViewIds(R.id.mDelete, R.id.my_send_issue_pic)
        mAdapter?.setOnItemChildClickListener(this)
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        return params
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.mDelete -> {}

            R.id.my_send_issue_pic -> {
                // When all slots hold images, this check stops the picker from opening, even for a
                // tap on an already filled slot.
                if (DebouncingUtils.isValid(view) && currentAvailableCount() > 0) {
                    Numb.onPickUpMedia()
                        .setCallback(callback = object : CopyManager.CopyCallback {
                            override fun onFinished(success: Boolean, mEntity: PickUpMediaEntity?) {
                                // A failed pick, a null entity, or a duplicate of a held entity
                                // leaves everything unchanged and skips mCallback.
                                if (success && mEntity != null && mCurrentAlbumFiles.add(mEntity)) {
                                    // position is the slot tapped before the picker opened; a
                                    // filled slot is replaced in place and its old entity is
                                    // dropped from the set.
                                    val old = mAdapter?.getItem(position)
                                    if (old != null) {
                                        mCurrentAlbumFiles.remove(old)
                                        mAdapter?.setData(position, mEntity)
                                    } else {
                                        // Tapping an empty slot stores the image in the first
                                        // empty slot instead, e.g. with slots 0 to 2 filled,
                                        // tapping slot 7 fills slot 3.
                                        val index = nullIndex()
                                        if (index >= 0) {
                                            mAdapter?.setData(index, mEntity)
                                        } else {
                                            // Only reached when no empty slot is left by the time
                                            // the picker returns.
                                            mAdapter?.setData(position, mEntity)
                                        }
                                    }
                                    mCallback?.invoke()
                                }
                            }
                        })
                        .startPickUpImage((mContext as NBaseActivity))
                }
            }
        }
    }



    fun uploadImg(res: (List<String>) -> Unit) {
        val pathLs = arrayListOf<String>()
        // Paths are gathered in slot order, skipping empty slots; an entity with a null path adds
        // an empty string.
        for (index in 0 until (mAdapter?.itemCount ?: 0)) {
            val localImage = mAdapter?.getItem(index)
            if (localImage != null) {
                pathLs.add(localImage.path ?: "")
            }
        }


        // A result shorter than the number of paths sent is reported as an empty list, e.g. 3
        // images with 2 returned URLs gives emptyList; with no images any result passes through.
        UploadImgUtil
            .instance
            .onUploadImg(
                mContext,
                pathLs,
                attachFragment?.lifecycleScope
            ) { it ->
                if (it.size >= pathLs.size) {
                    res(it)
                } else {
                    res(emptyList())
                }
            }
    }


}
