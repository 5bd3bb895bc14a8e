/*
 * Shows a payment panel in its own activity. entry launches it with a SwapParam extra, and
 * onCreate reads that extra back and adds a PaymentViewPanel to the mPayingContainer root. A tap
 * on mPayingZone closes the activity. Back presses are ignored while the last panel has a previous
 * view, and destroying the activity reports payingEnd to Numb.onPaying().
 */
package com.drarerix.numb.mythic.wouns.swap

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelProxy
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelRootView
import com.drarerix.numb.mythic.wouns.swap.swap_param.SwapParam
import com.drarerix.numb.mythic.wouns.swap.view_panel.PaymentViewPanel
import com.drarerix.numb.mythic.wouns.ui.activity.NBaseActivity

class PaymentActivity :
    NBaseActivity(),
    ViewPanelProxy {

    companion object {
        @JvmStatic
        fun entry(mActivity: Activity, mParam: SwapParam) {
            mActivity.startActivity(
                Intent(
                    mActivity,
                    PaymentActivity::class.java
                ).apply {
                    // The key must match the one read in onCreate.
                    putExtra("mParam", mParam)
                }
            )
        }
    }

    private var mRootContainer: ViewPanelRootView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mythic_july_pay_activity_frame)
        // The cast throws if the extra is missing or is not a SwapParam.
        val mParam = intent.getSerializableExtra("mParam") as SwapParam
        mRootContainer = findViewById(R.id.mPayingContainer)
        mRootContainer?.apply {
            // The parameter is set before addToParent attaches the panel.
            PaymentViewPanel(this@PaymentActivity, mRootContainer as ViewGroup).apply {
                setParam(mParam)
            }.also {
                it.addToParent(this@PaymentActivity)
            }
        }
        findViewById<View>(R.id.mPayingZone).setOnClickListener {
            finish()
        }
    }

    override fun onBackPressedSupport() {
        val mLastViewHolder = mRootContainer?.getLastViewHolderContentView()
        val mPreView = mLastViewHolder?.mPreView
        if (mPreView != null) {
            return
        }
        super.onBackPressedSupport()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs however the activity ends, including the zone tap and removeAllFromParent.
        Numb.onPaying().payingEnd()
    }

    override fun removeAllFromParent() {
        finish()
    }
}
