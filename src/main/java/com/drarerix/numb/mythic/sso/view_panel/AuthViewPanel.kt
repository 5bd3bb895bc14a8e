/*
 * Builds the login screen: it inflates the login layout, switches between the account and mobile
 * sub-panels through a RadioGroup and a ViewSwitcher, and sends icon clicks to third-party sign-in
 * managers. Each third-party path first passes onBeforeLogin, which checks the agreement checkbox
 * and shows the first-launch dialog. The manager's callback then hands AuthData to onSuccessData,
 * which posts it to "/loginthird". On success it saves the user, notifies Numb.userEvent and
 * finishes the host. The checkbox mirrors isUserAgree on mContext cast to AuthEventProxy, and
 * several paths cast mContext to Activity, so the host context must be both.
 */
package com.drarerix.numb.mythic.sso.view_panel

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import android.widget.ViewSwitcher

import androidx.activity.result.ActivityResultLauncher

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.GsonUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.drarerix.numb.mythic.internet.view_holder.KKWebViewViewPanel
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.sso.AuthAlertDialog
import com.drarerix.numb.mythic.sso.AuthEventProxy
import com.drarerix.numb.mythic.utils.HttpImpl
import com.drarerix.numb.mythic.utils_extra.instrue.JChannelUtil
import com.drarerix.numb.mythic.utils_extra.third_auth.FaceBookSdkManager
import com.drarerix.numb.mythic.utils_extra.third_auth.GoogleSdkManager
import com.drarerix.numb.mythic.utils_extra.third_auth.LineSdkManager
import com.drarerix.numb.mythic.utils_extra.third_auth.SevenPlayTwitterManager
import com.drarerix.numb.mythic.utils_extra.third_auth.tiktok.TiktokManager
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.AbsViewPanel
import com.drarerix.numb.mythic.wouns.utils.ToastView
import com.drarerix.numb.mythic.wouns.utils.otherlogin.AuthData
import com.drarerix.numb.mythic.wouns.variables.VarPath
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo
import com.drarerix.numb.mythic.wouns.variables.models.AuthUser

/**
 * Root login panel that hosts the account and mobile sub-panels and stacks policy, sign-up,
 * password-reset and fast-login panels on top of its content view.
 */
class AuthViewPanel(
    context: Context,
    mParentView: ViewGroup,
) :
    AbsViewPanel(context, mParentView), View.OnClickListener , RadioGroup.OnCheckedChangeListener{

    /**
     * Tab selector whose checked child position picks which ViewSwitcher child is displayed.
     */
    private var mLogin: RadioGroup? = null
    private var mCheckbox: CheckBox? = null
    private var mAccount: AccountLoginViewPanel? = null
    private var mMobileLogin: MobileAuthViewPanel? = null
    /**
     * Position of the RadioGroup child last shown. It starts at 0, so an initial selection of the
     * first child causes no switch.
     */
    private var showIndex = 0
    private var mViewSwitcher: ViewSwitcher? = null
    private var mLoginFl: FrameLayout? = null
    private var mSignInResult: ActivityResultLauncher<String>? = null

    private fun onPolicy() {
        KKWebViewViewPanel(mContext, mParentView)
            .apply { url =
                VarPath.policyIdeal()
            }
            .apply { leftTitle = AppUtils.getAppName() }
            .addToParent(mContentView)
    }

    private fun logInByBoxLogin(eventCode: Int) {
    }

    /**
     * Clears the field after unregistering, so a later removal call is a no-op through the safe
     * call.
     */
    private fun onUnRegisterForSignInResult() {
        mSignInResult?.unregister()
        mSignInResult = null
    }

    /**
     * Checks the agreement checkbox again, even though onBeforeLogin already checked it. If the
     * checkbox view is absent, sign-in proceeds.
     */
    private fun onSignByGoogle(eventCode: Int) {
        val mCheckbox = this.mCheckbox
        if (mCheckbox != null) {
            if (!mCheckbox.isChecked) {
                Toast.makeText(mContext, mContext.getString(R.string.mythic_tip), Toast.LENGTH_LONG).show()
                return
            }
        }
        // The result arrives later through the lambda and goes straight to the shared server
        // login.
        GoogleSdkManager.getInstance().auth(mContext) { onSuccessData(it) }
    }

    private fun onFacebookLogIn() {
        FaceBookSdkManager.getInstance().resultRegister(mContext) { onSuccessData(it) }
    }

    /**
     * Requires mContext to be an Activity; the cast throws otherwise.
     */
    private fun onTwitterLogIn() {
        SevenPlayTwitterManager.getInstance()
            .logIn(mContext as Activity, object : SevenPlayTwitterManager.AuthTwitterCallback {
                override fun success(mAuthData: AuthData) {
                    onSuccessData(mAuthData)
                }
            })
    }

    private fun onLineLogIn() {
        LineSdkManager.getInstance().auth(mContext) { onSuccessData(it) }
    }

    /**
     * Icons hidden when HttpImpl reports the Google channel.
     */
    private fun hiddenOnGoogleChannelIds(): ArrayList<Int> {
        return arrayListOf(
            R.id.facebook_icon,
            R.id.line_icon
        )
    }

    /**
     * Views shown only when the game background allows tourist login.
     */
    private fun touristOnlyIds(): ArrayList<Int> {
        return arrayListOf(
            R.id.tv_other_login
        )
    }

    private fun initListener() {
        // A missing configurator background counts as no tourist support, which hides the
        // tourist-only views.
        val isTourist = Numb.configurator.getGameBackground()?.isTouristSupported() ?: false
        val ids = intArrayOf(
            R.id.tv_other_login,
            R.id.btn_tip,
            R.id.tv_server,
            R.id.tv_policy,
            R.id.google_icon,
            R.id.facebook_icon,
            R.id.twitter_icon,
            R.id.line_icon,
            R.id.tiktok_icon
        )
        // Ids with no matching view are skipped. A hidden view still gets the listener but cannot
        // be tapped while GONE.
        for (id in ids) {
            val view = mContentView?.findViewById<View>(id)
            if (null != view) view.setOnClickListener(this)
            if (HttpImpl.getInstance().isGoogleChanel && hiddenOnGoogleChannelIds().contains(id) && null != view) {
                view.visibility = View.GONE
            }
            if (!isTourist && touristOnlyIds().contains(id) && null != view) view.visibility =
                View.GONE
        }
    }

    override fun getLayoutId(): Int = R.layout.mythic_july_login

    /**
     * Sub-panels are built before showLayer, and the RadioGroup listener is attached last. The
     * initial layer sync therefore does not run clear() on the sub-panels.
     */
    override fun initView() {
        mLogin = mContentView?.findViewById(R.id.cs_login)
        mViewSwitcher = mContentView?.findViewById(R.id.mViewSwitcher)
        mCheckbox = mContentView?.findViewById(R.id.checkbox)
        mLoginFl = mContentView?.findViewById(R.id.july_login_fl)
        // Loads the shared agreement flag so the checkbox matches whatever other panels last set.
        this.mCheckbox?.isChecked = (mContext as AuthEventProxy).isUserAgree
        this.mCheckbox?.setOnCheckedChangeListener { _, isChecked ->
            (mContext as AuthEventProxy).isUserAgree = isChecked
        }
        initListener()

        val mobileLayout = mContentView?.findViewById<ViewGroup>(R.id.mMobileLayout)
        if (mobileLayout != null) {
            // onPolicyAgree returns the current checkbox state and toasts the tip when it is
            // false. A missing checkbox counts as not agreed.
            this.mMobileLogin = MobileAuthViewPanel(mContext, mobileLayout).also {
                it.onPolicyAgree = {
                    val flag = mCheckbox?.isChecked ?: false
                    if (!flag) {
                        ToastView.toastInfo(mContext, mContext.getString(R.string.mythic_tip))
                    }
                    flag
                }
            }
            this.mMobileLogin?.addToParent(this)
        }

        val mAccountLayout = mContentView?.findViewById<ViewGroup>(R.id.mAccountLayout)
        if (mAccountLayout != null) {
            this.mAccount = AccountLoginViewPanel(mContext, mAccountLayout)
            this.mAccount?.addToParent(this)
            this.mAccount?.onPolicyAgree = {
                val flag = mCheckbox?.isChecked ?: false
                if (!flag) {
                    ToastView.toastInfo(mContext, mContext.getString(R.string.mythic_tip))
                }
                flag
            }
            // Sign-up and password-reset panels open on top of this panel's content view.
            this.mAccount?.registerAction = { onRegister() }
            this.mAccount?.forgetAction = { onForget() }
        }

        showLayer()
        mLogin?.setOnCheckedChangeListener(this)
    }

    private fun onRegister() {
        SignUpViewPanel(mContext, mParentView).addToParent(mContentView)
    }

    private fun onForget() {
        ForgetPassWordViewPanel(mContext, mParentView).addToParent(mContentView)
    }

    /**
     * With ignoredCheckbox true, the agreement check is skipped; only the fast-login link uses
     * this. A missing checkbox view also skips the check.
     */
    private fun onBeforeLogin(
        ignoredCheckbox: Boolean = false,
        callback: (()-> Unit)?) {
        val mCheckbox = this.mCheckbox
        if (mCheckbox != null) {
            if (!ignoredCheckbox && !mCheckbox.isChecked) {
                ToastView.toastInfo(Numb.context, Numb.context.resources.getString(R.string.mythic_tip))
                return
            }
        }
        val isFirstLaunch = Numb.configurator.isFirstLaunched
        // The first-launch flag is cleared only when the dialog is dismissed with agreement.
        // Declining keeps the flag, so the dialog appears again on the next attempt, and the
        // callback is dropped.
        if (isFirstLaunch) {
            // On first launch the agreement dialog must be accepted before logging in
            val dialog = AuthAlertDialog(mContext)

            XPopup.Builder(mContext)
                .hasStatusBar(false)
                .hasNavigationBar(false)
                .setPopupCallback(object : SimpleCallback() {
                    override fun onDismiss(popupView: BasePopupView?) {
                        super.onDismiss(popupView)
                        if (dialog.isAgree) {
                            Numb.configurator.firstLaunched(false)
                            callback?.invoke()
                        }
                    }
                })
                .hasBlurBg(true)
                .asCustom(dialog).show()

            // Returns here so the login callback runs only from onDismiss, after the user has
            // agreed.
            return
        }
        callback?.invoke()
    }

    /**
     * 一键登录
     */
    private fun showFastLoginDialog() {
        val panel = FastAuthViewPanel(mContext, mParentView)
        // Checking the account radio button fires onCheckedChanged, which switches to the account
        // layer and clears both sub-panels.
        panel.onAccountLogin = {
            mLogin?.check(R.id.btn_account_login_btn)
        }
        panel.addToParent(mContentView)
    }


    /**
     * Clears both sub-panels on every tab change, so typed input does not carry over between tabs.
     */
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        showLayer()

        mAccount?.clear()
        mMobileLogin?.clear()
    }

    /**
     * Finds the first checked RadioButton's position among all RadioGroup children, so
     * ViewSwitcher child order must follow that child order. With nothing checked, index stays 0.
     */
    private fun showLayer() {
        val mLogin = this.mLogin ?: return

        var index = 0
        for (i in 0 until mLogin.childCount) {
            val childAt = mLogin.getChildAt(i)
            if (childAt is RadioButton) {
                if (childAt.isChecked) {
                    index = i
                    break
                }
            }
        }
        // Example: showIndex 0 and child 1 checked gives diff 1, so showNext. Going from 2 to 0
        // gives diff -2, so displayedChild is set to 0 directly.
        if (index - showIndex == 1) { //类似与ViewPager(向左切换)
            mViewSwitcher?.showNext()
        } else if (index - showIndex == -1) { //类似于ViewPager(向右切换)
            mViewSwitcher?.showPrevious()
        } else if (index - showIndex != 0) {
            mViewSwitcher?.displayedChild = index
        }
        showIndex = index
    }

    /**
     * Re-syncs the checkbox when this panel becomes visible again, because a covering panel may
     * have changed the shared flag.
     */
    override fun onReViews() {
        super.onReViews()
        this.mCheckbox?.isChecked = (mContext as AuthEventProxy).isUserAgree
    }

    /**
     * Removal also releases the sign-in launcher.
     */
    override fun removeFromParent() {
        super.removeFromParent()
        onUnRegisterForSignInResult()
    }

    override fun removeAllFromParent() {
        super.removeAllFromParent()
        onUnRegisterForSignInResult()
    }

    /**
     * Makes the panel fill its parent, centered.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            gravity = Gravity.CENTER
            height = ViewGroup.LayoutParams.MATCH_PARENT
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * Shared server login for every third-party provider. A null channel is sent as an empty
     * string.
     */
    private fun onSuccessData(authData: AuthData) {
        post("/loginthird")
            .addParam("inv", JChannelUtil.getChannel(mContext) ?: "")
            .addParam("openid_login_type", authData.mOpenID)
            .addParam("login_type", authData.mType)
            .addParam("nickname", authData.mNickName)
            .asyncObj(
                mContext,
                ModulesClazz(
                    AuthUser::class.java
                )
            ) { mResult ->
                mResult.success { user: AuthUser ->
                    user.mLogInType = authData.mType
                    onLogInUser(user)
                }
                // Server failures show the server's message; a cancel shows the generic
                // network-error text.
                mResult.failure {
                    ToastView.toastInfo(Numb.context, it.msg)
                }
                mResult.cancel {
                    ToastView.toastInfo(
                        Numb.context,
                        Numb.context.getString(R.string.mythic_str_network_connection_exception)
                    )
                }
            }
    }

    /**
     * Saves the user, toasts success, hides the login frame, sends the user as JSON to the event
     * callback, then finishes the host Activity.
     */
    private fun onLogInUser(mUserInfoData: AuthUser) {
        AuthInfo.saveLogInUser(mUserInfoData)
        ToastView.toastInfo(mContext, mContext.getString(R.string.mythic_str_login_success_hint))
        mLoginFl?.visibility = View.GONE
        Numb.userEvent().onLogInCallBack(GsonUtils.toJson(mUserInfoData))
        (mContext as Activity).finish()
    }

    override fun onClick(v: View?) {
        // A null view matches no branch. Only the policy and service links are debounced; the
        // login icons are not.
        when(v?.id) {
            R.id.tv_other_login -> {
                // The fast-login link ignores the checkbox but still goes through the first-launch
                // dialog.
                onBeforeLogin(true) { showFastLoginDialog() }
            }
            R.id.btn_tip, R.id.tv_policy -> {
                if (DebouncingUtils.isValid(v)) {
                    onPolicy()
                }
            }
            // v is non-null here because its id matched a branch.
            R.id.google_icon -> onBeforeLogin {  onSignByGoogle(v!!.id) }
            R.id.tv_server -> {
                if (DebouncingUtils.isValid(v)) {
                    onServer()
                }
            }
            R.id.facebook_icon -> onBeforeLogin { onFacebookLogIn() }
            R.id.twitter_icon -> onBeforeLogin { onTwitterLogIn() }
            R.id.line_icon -> onBeforeLogin { onLineLogIn() }
            R.id.tiktok_icon -> onBeforeLogin { enterTiktok() }
        }
    }

    /**
     * Opens the service-terms page in a web panel titled with the app name.
     */
    private fun onServer() {
        KKWebViewViewPanel(mContext, mParentView)
            .apply { url = VarPath.serviceIdeal() }
            .apply { leftTitle = AppUtils.getAppName() }
            .addToParent(mContentView)
    }

    private fun enterTiktok() {
        // Requires an Activity context. The token callback feeds the same server login as the
        // other providers.
        TiktokManager.getInstance().logIn(mContext as Activity, object : TiktokManager.TiktokLoginCallBack{
            override fun onAccessToken(authData: AuthData) {
                onSuccessData(authData)
            }
        })
    }
}
