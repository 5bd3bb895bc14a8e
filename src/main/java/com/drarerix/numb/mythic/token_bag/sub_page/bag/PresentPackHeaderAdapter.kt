/*
 * Feeds gift-pack banner pages to the banner library's BannerAdapter from a list of
 * PresentPackBannerBean. onCreateHolder inflates one image page per item, and onBindView loads
 * that item's images URL into it through netUrl. onBindView also routes taps to whatever ItemClick
 * was registered with setItemClick. addAll swaps in a whole new data set.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.bag

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.token_bag.sub_page.bag.bean.PresentPackBannerBean
import com.drarerix.numb.mythic.wouns.utils.netUrl
import com.youth.banner.adapter.BannerAdapter

class PresentPackHeaderAdapter(data: List<PresentPackBannerBean>?, val context: Context) :
    BannerAdapter<PresentPackBannerBean, PresentPackHeaderAdapter.GiftBagHeaderViewHolder>(data) {

    /**
     * Replaces rather than appends, because mDatas is cleared first. A null argument therefore
     * leaves the banner with no pages, and notifyDataSetChanged redraws every page.
     */
    fun addAll(data: Collection<PresentPackBannerBean>?) {
        mDatas.clear()
        data?.let {
            mDatas.addAll(it)
        }
        notifyDataSetChanged()
    }

    override fun onBindView(
        holder: GiftBagHeaderViewHolder?,
        data: PresentPackBannerBean?,
        position: Int,
        size: Int
    ) {
        holder?.let { innerHolder ->
            innerHolder.imageView.netUrl((data?.images ?: ""))
        }
        // The listener is read when the tap happens, so setItemClick can be called after binding.
        // With no listener set, taps do nothing, and the bound bean, which may be null, is passed
        // through.
        holder?.imageView?.setOnClickListener {
            mItemClick?.onItemClick(data)
        }
    }

    interface ItemClick {
        fun onItemClick(data: PresentPackBannerBean?)
    }

    private var mItemClick: ItemClick? = null
    fun setItemClick(itemClick: ItemClick?) {
        this.mItemClick = itemClick
    }

    class GiftBagHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.mImage)
    }

    /**
     * This is looked up once, from the constructor's context, when the adapter is built.
     */
    private var layoutInflater: LayoutInflater? =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    override fun onCreateHolder(parent: ViewGroup?, viewType: Int): GiftBagHeaderViewHolder {
        return GiftBagHeaderViewHolder(
            layoutInflater?.inflate(
                R.layout.mythic_gift_bag_fragment_header_list_item,
                parent,
                false
            ) ?: View(context)
        ).apply {
            // Width and height of -1 mean MATCH_PARENT, so each page fills the banner's area.
            itemView.layoutParams = ViewGroup.LayoutParams(-1, -1)
        }
    }
}
