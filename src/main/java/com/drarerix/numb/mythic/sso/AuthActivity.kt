/*
 * Hosts the login flow as a stack of view panels inside mRootContainer. On creation it picks
 * either the saved-account token panel or the regular auth panel. It also asks for the game API
 * config if it isn't loaded yet, and registers a local broadcast receiver tied to this activity.
 * The activity acts as the panels' proxy: removing all panels or finishing login finishes it, and
 * Back pops the top panel while an earlier one lies beneath. Destroying it unregisters the
 * receiver and ends the login event.
 */
package com.drarerix.numb.mythic.sso

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.conf_call.KKThreadProxy
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.sso.receiver.AuthFinishListenerReceiver
import com.drarerix.numb.mythic.sso.receiver.AuthFinishReceiver
import com.drarerix.numb.mythic.sso.user_account_switch.TokenAuthViewPanel
import com.drarerix.numb.mythic.sso.view_panel.AuthViewPanel
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelProxy
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelRootView
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelView
import com.drarerix.numb.mythic.wouns.cus_views.loading_layout.LoadingLayout
import com.drarerix.numb.mythic.wouns.ui.activity.NBaseActivity
import com.drarerix.numb.mythic.wouns.utils.callback.CallbackManager
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo

class AuthActivity : NBaseActivity(), ViewPanelProxy, AuthEventProxy, AuthFinishListenerReceiver {

  companion object {

    const val out_token = "out_token"

    const val auth_login = "auth_login"

    const val TAG = "AuthActivity"

    /**
     * 打开登录页面
     */
    fun entry(context: Context) {
      // CLEAR_TOP reuses an AuthActivity already in the caller's task by clearing activities above
      // it. A non-activity context has no task, so starting an activity from it needs NEW_TASK.
      if (context is Activity) {
        val intent = Intent(context, AuthActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        context.startActivity(intent)
      } else {
        val intent = Intent(context, AuthActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
      }
    }

    /**
     * 以 out_token 类型打开登录页面
     */
    fun outTokenEntry(context: Context) {
      val intent = Intent(context, AuthActivity::class.java)
      intent.putExtra("type", out_token)
      context.startActivity(intent)
    }

  }

  private var mAuthFinishReceiver: AuthFinishReceiver? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.mythic_july_login_frame)
    mRootContainer = findViewById(R.id.mRootContainer)
    mLoading = findViewById(R.id.mLoading)
    mLoading?.showContent()
    // The config check runs once now and again each time the GameApi callback fires. onHandle only
    // makes a request while getGameApiUrl() is still null.
    onHandle()
    CallbackManager.getInstance().addCallback("GameApi") {
      onHandle()
    }
    val accountList = AuthInfo.getAccountList()
    // Saved accounts lead to the token panel unless the login type is auth_login, which forces the
    // regular panel. For example, two saved accounts with mLoginType auth_login still show
    // AuthViewPanel.
    if (accountList.isNotEmpty() && !isAuthLogin()) {
      mRootContainer?.apply {
        addViewHolder(
          this@AuthActivity,
          TokenAuthViewPanel(this@AuthActivity, this)
        )
      }
    } else {
      mRootContainer?.apply {
        addViewHolder(this@AuthActivity, AuthViewPanel(this@AuthActivity, this))
      }
    }
    findViewById<View>(R.id.mZone).setOnClickListener {
      finish()
    }
    onRegisterBroadcast()
  }

  override fun onEnterAnimationComplete() {
    super.onEnterAnimationComplete()
    // The dimmed background is applied only after the enter animation completes, not during the
    // transition.
    findViewById<View>(R.id.mZone).setBackgroundResource(R.color.mythic_black_06)
  }

  override fun onDestroy() {
    super.onDestroy()
    onUnRegisterBroadcast()
    // Runs on every destroy, whether or not login completed.
    Numb.userEvent().endLogin()
  }

  override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
    super<ViewPanelProxy>.onStateChanged(owner, event)
  }


  private var mLoading: LoadingLayout? = null

  private var mRootContainer: ViewPanelRootView? = null

  override fun addToParent(proxy: ViewPanelProxy?) {
    super<ViewPanelProxy>.addToParent(proxy)
  }

  override fun addToParent(view: ViewPanelView?) {
    super<ViewPanelProxy>.addToParent(view)
  }

  /**
   * With the activity as the root proxy, removing everything means closing the whole screen.
   */
  override fun removeAllFromParent() {
    finish()
  }

  override fun removeFromParent() {
    super<ViewPanelProxy>.removeFromParent()
  }

  override fun onReViews() {
    super<ViewPanelProxy>.onReViews()
  }

  override fun onLogInFinish() {
    finish()
  }

  override fun isAuthLogin(): Boolean {
    // A null mLoginType gives false here.
    return auth_login == Numb.userEvent().mLoginType
  }

  private fun onHandle() {
    if (Numb.configurator.getGameApiUrl() == null) {
      KKThreadProxy.getGameApi(this)
    }
  }

  private fun onRegisterBroadcast() {
    // 关闭所有的登录页面
    if (mAuthFinishReceiver != null) {
      onUnRegisterBroadcast()
    }
    mAuthFinishReceiver = AuthFinishReceiver().apply {
      // Links the receiver to this activity. onUnRegisterBroadcast clears this link before
      // unregistering, so the receiver no longer holds the activity.
      listenerReceiver = this@AuthActivity
    }
    // LocalBroadcastManager delivers only in-process broadcasts that match
    // AuthFinishReceiver.intentFilter.
    LocalBroadcastManager
      .getInstance(Numb.context)
      .registerReceiver(mAuthFinishReceiver!!, AuthFinishReceiver.intentFilter)
  }

  private fun onUnRegisterBroadcast() {
    // Returns early when nothing is registered, so calls from both onRegisterBroadcast and
    // onDestroy do no extra work.
    if (mAuthFinishReceiver == null) return
    mAuthFinishReceiver!!.listenerReceiver = null
    LocalBroadcastManager
      .getInstance(Numb.context)
      .unregisterReceiver(mAuthFinishReceiver!!)
    mAuthFinishReceiver = null
  }

  /**
   * Agreement defaults to true until setUserAgree changes it.
   */
  private var mUserAgree = true

  override fun isUserAgree(): Boolean = mUserAgree

  override fun setUserAgree(agree: Boolean) {
    mUserAgree = agree
  }

  override fun onBackPressedSupport() {
    // 判断子 view是否还有关联子view，如果有，直接关闭自身的view，返回上一个界面
    mRootContainer?.apply {
      // A non-null mPreView on the top panel means an earlier panel sits beneath it, so Back
      // removes only the top panel. Otherwise the default back handling runs.
      if (this.getLastViewHolderContentView()?.mPreView != null) {
        this.getLastViewHolderContentView()?.mCurrentProxy?.removeFromParent()
        return
      }
    }
    super.onBackPressedSupport()
  }

}
