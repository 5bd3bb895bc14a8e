/*
 * Sub page 3 of the gift panel, hosting a StoreExChangeV3ViewPanel inside a ViewPanelRootView,
 * plus a main apply-order button. Setup waits for onLazyInitView. There the panel is built over
 * the root container, its mApplyOrderText callback is wired to set the button text, the panel is
 * registered with the container using this fragment as ViewPanelProxy, and the button is set to
 * open ChargeFragment. The panel's first loading runs at lazy init and whenever the page becomes
 * visible, and it is reset when the page is hidden, so each return reloads it. onPageOpenedStatus
 * stores the opened status that isPageOpened reports.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.charge

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.blankj.utilcode.util.DebouncingUtils
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.token_bag.sub_page.PresentPackSubPage
import com.drarerix.numb.mythic.token_bag.sub_page.charge.viewholder.StoreExChangeV3ViewPanel
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelProxy
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelRootView
import com.drarerix.numb.mythic.wouns.ui.fragment.NBaseFragment

class StoreExChangeV2Fragment : NBaseFragment(), PresentPackSubPage, ViewPanelProxy {

    private var mViewHolder: StoreExChangeV3ViewPanel? = null
    /**
     * False until onPageOpenedStatus first reports a status.
     */
    private var onViewOpened = false
    private var mRootContainer: ViewPanelRootView? = null
    private var mMainApplyOrder: Button? = null

    companion object {
        /**
         * Attaches an empty argument bundle.
         */
        fun newInstance() = StoreExChangeV2Fragment().apply {
            val args = Bundle()
            arguments = args
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
    }

    override fun getLayoutId(): Int {
        return R.layout.mythic_store_exchange_v2_fragment_layout
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        requireView().findViewById<TextView>(R.id.mTitle)?.setText(title())
        mRootContainer = requireView().findViewById(R.id.mRootContainer)
        mMainApplyOrder = requireView().findViewById(R.id.main_apply_order)
        // If the container is missing the panel stays null, and every later panel call is skipped.
        mViewHolder = mRootContainer?.let {
            StoreExChangeV3ViewPanel(_mActivity, it)
        }

        // Set before registration and onFirstLoading, so the text the panel produces from then on
        // reaches the button.
        mViewHolder?.mApplyOrderText = {
            mMainApplyOrder?.text = it
        }

        mViewHolder?.let { vh ->
            mRootContainer?.addViewHolder(this, vh)
        }

        mMainApplyOrder?.setOnClickListener {
            // DebouncingUtils drops repeated taps on the same view within its window, so a burst
            // of taps starts one ChargeFragment.
            if (DebouncingUtils.isValid(it)) {
                start(ChargeFragment.newInstance())
            }
        }

        // Runs after the callback and registration are in place.
        mViewHolder?.onFirstLoading()
    }

    override fun icon(): Int {
        return R.drawable.mythic_gift_floating_charge
    }

    override fun pageId(): Int {
        return 3
    }

    override fun animateDuration(): Long {
        // Uses the PresentPackSubPage default explicitly rather than another supertype's.
        return super<PresentPackSubPage>.animateDuration()
    }

    override fun title(): Int {
        return R.string.mythic_gift_floating_charge
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
        // Clearing the first-load state lets onSupportVisible load the panel again on return.
        mViewHolder?.resetFirstLoading()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
        mViewHolder?.onFirstLoading()
    }

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun isPageOpened(): Boolean {
        return onViewOpened
    }

    override fun onRootView(): View {
        // requireView throws if the fragment has no view yet.
        return requireView()
    }
}
