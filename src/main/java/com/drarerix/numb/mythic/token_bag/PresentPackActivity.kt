/*
 * Hosts the present-pack pages in a start-side drawer: onCreate loads PresentPackFrameFragment at
 * the requested page index and locks the drawer against swipes, onResume opens it in code, and
 * closing it (close icon or a backdrop double tap) finishes the activity through onDrawerClosed. A
 * local broadcast receiver lives from onCreate to onDestroy and sends the user to AuthActivity
 * when an out-of-token broadcast carries a true result. Page indexes delivered later through
 * onNewIntent are forwarded to the fragment through a CallbackManager callback.
 */
package com.drarerix.numb.mythic.token_bag

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.blankj.utilcode.util.KeyboardUtils
import com.effective.android.panel.utils.hideSoftInput
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.sso.AuthActivity
import com.drarerix.numb.mythic.token_bag.receiver.PresentPackListenerReceiver
import com.drarerix.numb.mythic.token_bag.receiver.PresentPackReceiver
import com.drarerix.numb.mythic.token_bag.sub_page.PresentPackFrameFragment
import com.drarerix.numb.mythic.wouns.ui.activity.NBaseActivity
import com.drarerix.numb.mythic.wouns.utils.callback.CallbackManager

import kotlin.math.abs

class PresentPackActivity : NBaseActivity(), DrawerLayout.DrawerListener, View.OnClickListener,
    PresentPackListenerReceiver {

    companion object {

        private const val TAG = "PresentPackActivity"

        @JvmStatic
        fun entry(mContext: Context) {
            mContext.startActivity(Intent(mContext, PresentPackActivity::class.java))
        }

        @JvmStatic
        fun entryForResult(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(
                Intent(activity, PresentPackActivity::class.java), requestCode
            )
        }

        @JvmStatic
        fun entryService(mContext: Context) {
            entryPage(mContext, 2)
        }

        @JvmStatic
        fun entryUserCenter(mContext: Context) {
            entryPage(mContext, 4)
        }

        /**
         * NEW_TASK lets a non-Activity context launch it, and CLEAR_TOP removes activities above
         * an existing instance; the index is read in onCreate, or in onNewIntent when a running
         * instance receives it.
         */
        private fun entryPage(mContext: Context, mPageIndex: Int) {
            val intent = Intent(mContext, PresentPackActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("mPageIndex", mPageIndex)
            mContext.startActivity(intent)
        }
    }

    private var lastClickTime: Long = 0

    private var mRootContainer: DrawerLayout? = null
    private var mMenusFrame: View? = null

    private var mPresentPackReceiver: PresentPackReceiver? = null

    private fun onRegisterBroadcast() {
        // Unregisters any earlier receiver first so two registrations never both deliver the same
        // broadcast.
        if (mPresentPackReceiver != null) {
            onUnRegisterBroadcast()
        }
        mPresentPackReceiver = PresentPackReceiver().apply {
            setListenerReceiver(this@PresentPackActivity)
        }
        LocalBroadcastManager.getInstance(Numb.context)
            .registerReceiver(mPresentPackReceiver!!, PresentPackReceiver.getIntentFilter())
    }

    private fun onUnRegisterBroadcast() {
        mPresentPackReceiver?.also {
            // Detaches the listener before unregistering so a broadcast still being dispatched no
            // longer reaches this activity.
            it.setListenerReceiver(null)
            LocalBroadcastManager.getInstance(Numb.context).unregisterReceiver(it)
            mPresentPackReceiver = null
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.emptyLayout, R.id.mainLayout -> {
                // A second tap within a second hides the keyboard or closes the drawer
                val curClickTime = System.currentTimeMillis()
                // abs keeps the check working if the clock moves backwards; taps at 5000 and 5600
                // ms give 600 < 1000 and act, and because lastClickTime is refreshed on every tap,
                // a third at 5900 acts too.
                if (abs(curClickTime - lastClickTime) < 1000L) {
                    if (KeyboardUtils.isSoftInputVisible(this)) {
                        hideSoftInput()
                    } else {
                        mRootContainer?.closeDrawer(GravityCompat.START, true)
                    }
                }
                lastClickTime = curClickTime
            }
            R.id.mCloseBackIcon -> {
                mRootContainer?.closeDrawer(GravityCompat.START, true)
            }
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mythic_gift_bag_v2_activity)
        mRootContainer = findViewById(R.id.mRootContainer)
        mMenusFrame = findViewById(R.id.mMenusFrame)

        // Defaults to page 1 for entry and entryForResult, which send no index.
        val mPageIndex = intent.getIntExtra("mPageIndex", 1)
        loadRootFragment(
            R.id.mRootGiftContainer,
            PresentPackFrameFragment.newInstance(mPageIndex)
        )

        mRootContainer?.apply {
            // Locked closed so the user cannot swipe it; openDrawer and closeDrawer in code still
            // work, which onResume and onClick rely on.
            setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            // A transparent shadow and zero scrim leave no dimming or edge shadow around the
            // drawer.
            setDrawerShadow(ColorDrawable(0), GravityCompat.START)
            setScrimColor(0)
            setDrawerShadow(ColorDrawable(0), GravityCompat.END)
            elevation = 0f
            addDrawerListener(this@PresentPackActivity)
        }

        arrayOf(
            R.id.mCloseBackIcon,
            R.id.mainLayout,
            R.id.emptyLayout
        ).forEach {
            // The !! throws if the layout lacks any of these ids.
            findViewById<View>(it)!!.setOnClickListener(this)
        }

        onRegisterBroadcast()
    }

    override fun onDestroy() {
        super.onDestroy()
        onUnRegisterBroadcast()
        mRootContainer?.removeDrawerListener(this)
    }

    override fun onDrawerClosed(drawerView: View) {
        mMenusFrame?.let {
            // Only the menus frame closing ends the activity; any other drawer view is ignored.
            if (it.id == drawerView.id) {
                finish()
            }
        }
    }

    override fun onDrawerOpened(drawerView: View) {}

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}

    override fun onDrawerStateChanged(newState: Int) {}

    override fun onListenerReceiver(context: Context?, intent: Intent?) {
        when (intent?.action) {
            PresentPackReceiver.USER_INFO_OUT_TOKEN -> {
                // Acts only on a true result extra, not on the action alone.
                if (intent?.getBooleanExtra(PresentPackReceiver.GIFT_BAG_V2_RESULT, false) == true) {
                    AuthActivity.outTokenEntry(this)
                    finish()
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val index = intent?.getIntExtra("mPageIndex", 1)
        Log.d(TAG, "onNewIntent: mPageIndex $index")
        // If no callback is registered under PAGE_INDEX the index is dropped; it is null only when
        // the intent is null.
        CallbackManager.getInstance().getCallback(PresentPackFrameFragment.PAGE_INDEX)
            ?.executeCallback(index)
    }

    override fun onResume() {
        super.onResume()
        mRootContainer?.let {
            // The check avoids replaying the open animation when the drawer is already open, such
            // as on return from another activity.
            if (!it.isDrawerOpen(GravityCompat.START)) {
                it.openDrawer(GravityCompat.START, true)
            }
        }
    }
}
