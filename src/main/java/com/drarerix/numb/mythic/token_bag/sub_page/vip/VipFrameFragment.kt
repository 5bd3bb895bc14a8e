/*
 * Hosts a VipFragment as a child page inside the present pack pager. Layout, page id, title and
 * icon all come from the single VipFragment created with this page, and onInitView loads that
 * fragment into its container. Each VipFragment child that attaches gets two callbacks: the gift
 * action goes to the callback registered for the present pack page, and a send action with order
 * info opens the payment screen.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.vip

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment

import com.drarerix.numb.mythic.token_bag.sub_page.PresentPackFrameFragment
import com.drarerix.numb.mythic.token_bag.sub_page.PresentPackSubPage
import com.drarerix.numb.mythic.wouns.swap.PaymentActivity
import com.drarerix.numb.mythic.wouns.ui.fragment.NBaseFragment
import com.drarerix.numb.mythic.wouns.utils.callback.CallbackManager
import com.oblarix.sdk.extra.add.vip.VipFragment

class VipFrameFragment : NBaseFragment(), PresentPackSubPage {

    /**
     * Created eagerly, so getLayoutId and the page getters can read it before this page's view is
     * built.
     */
    private val fragment = VipFragment.newInstance()

    override fun getLayoutId(): Int {
        return fragment.layoutId()
    }

    override fun onRootView(): View {
        // requireView throws if called before the view is created or after it is destroyed.
        return requireView()
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        loadRootFragment(fragment.loadInId(), fragment)
    }

    // The pager may remove this page and restore it: the VipFragment that comes back is another instance.
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment !is VipFragment) return
        fragment.toVipGift = {
            CallbackManager.getInstance().getCallback(PresentPackFrameFragment.PAGE_INDEX)?.executeCallback(1)
        }
        fragment.onSendTo = { vipPayInfo ->
            run {
                // 启动支付界面
                val orderInfo = vipPayInfo?.selector?.createVipPayOderInfo()
                // A null pay info, selector or order info means no payment screen opens.
                if (orderInfo!= null) {
                    PaymentActivity.entry(requireActivity(), orderInfo)
                }
            }
        }
    }

    companion object {

        fun newInstance(): VipFrameFragment {
            val args = Bundle()
            val fragment = VipFrameFragment()
            fragment.arguments = args
            return fragment
        }

    }

    override fun pageId(): Int {
        return this.fragment.pageId()
    }

    override fun title(): Int {
        return this.fragment.title()
    }

    override fun icon(): Int {
        return this.fragment.icon()
    }

    override fun onPageOpenedStatus(opened: Boolean) {
        // Each of these explicit super<PresentPackSubPage> calls keeps the interface's own
        // implementation.
        super<PresentPackSubPage>.onPageOpenedStatus(opened)
    }

    override fun isPageOpened(): Boolean {
        return super<PresentPackSubPage>.isPageOpened()
    }

    override fun animateDuration(): Long {
        return super<PresentPackSubPage>.animateDuration()
    }

    override fun onPageSupportInvisible() {
        super<PresentPackSubPage>.onPageSupportInvisible()
    }

    override fun onPageSupportVisible() {
        super<PresentPackSubPage>.onPageSupportVisible()
    }
}
