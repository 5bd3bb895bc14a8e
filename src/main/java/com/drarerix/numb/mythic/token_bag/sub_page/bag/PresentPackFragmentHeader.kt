/*
 * Builds the banner header for the gift-bag list: it inflates the header layout and sets up a
 * banner with a circular indicator. The banner's adapter starts with no items. The owning fragment
 * fills that adapter and uses setBannerVisibility to show or hide the banner together with its
 * container.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.bag

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.token_bag.sub_page.BananerCircleIndicator
import com.drarerix.numb.mythic.token_bag.sub_page.bag.bean.PresentPackBannerBean
import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig

class PresentPackFragmentHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    /**
     * The container around the banner; it is hidden and shown together with the banner.
     */
    private val mFrame: LinearLayout
    private val mBanner: Banner<PresentPackBannerBean, PresentPackHeaderAdapter>
    val adapter: PresentPackHeaderAdapter

    init {

        inflate(context, R.layout.mythic_gift_bag_fragment_header, this)

        mFrame = findViewById(R.id.mBag)

        mBanner = findViewById(R.id.mBanner)

        // Starts with an empty list. Items arrive later when the fragment calls adapter.addAll.
        adapter = PresentPackHeaderAdapter(ArrayList(), context)


        // The indicator's colours and sizes come from resources. Only its bottom margin is set,
        // converted from a dimension to whole pixels.
        mBanner
            .setIndicator(
                BananerCircleIndicator(context)
                    .onNormalColor(R.color.mythic_gift_bag_banner_normal_color)
                    .onSelectedColor(R.color.mythic_gift_bag_banner_selected_color)
                    .onNormalWidth(R.dimen.mythic_gift_bag_banner_normal_width)
                    .onSelectedWidth(R.dimen.mythic_gift_bag_banner_selected_width)
                    .onIndicatorSpace(R.dimen.mythic_gift_bag_banner_indicator_space)
                    .onMargins(IndicatorConfig.Margins(
                        0, 0, 0,
                        Numb.context.resources.getDimension(R.dimen.mythic_gift_bag_banner_margins)
                            .toInt()
                    ))
            )
            .setAdapter(adapter)
    }

    /**
     * The same visibility value goes to both the container and the banner, so the two never
     * disagree.
     */
    fun setBannerVisibility(mVisibility: Int) {
        mFrame.visibility = mVisibility
        mBanner.visibility = mVisibility
    }

}
