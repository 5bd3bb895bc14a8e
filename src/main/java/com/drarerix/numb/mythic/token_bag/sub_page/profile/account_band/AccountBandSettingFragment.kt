/*
 * Shows a screen that lists linked third-party login accounts and help questions, and lets the
 * user link or unlink each one. lazyInit calls requestBandSetting, which loads "/accountList" and
 * passes the result to fillData, which fills the two grid adapters. Tapping an account row goes
 * through onFunEvent to that provider's sign-in helper. The AuthData it returns is posted by
 * accountThird, and a successful post reloads the list. Mobile linking instead opens a dialog held
 * in mAccountBand, and the list reloads only when the dialog reports success.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.profile.account_band

import android.os.Bundle
import android.util.Log
import android.view.View
import com.blankj.utilcode.util.DebouncingUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.token_bag.sub_page.profile.account_band.bean.AccountBandSettingData
import com.drarerix.numb.mythic.token_bag.sub_page.profile.account_band.bean.AccountBandSettingList
import com.drarerix.numb.mythic.token_bag.sub_page.profile.account_band.bean.AccountBandSettingQuestion
import com.drarerix.numb.mythic.utils_extra.third_auth.FaceBookSdkManager
import com.drarerix.numb.mythic.utils_extra.third_auth.GoogleSdkManager
import com.drarerix.numb.mythic.utils_extra.third_auth.LineSdkManager
import com.drarerix.numb.mythic.utils_extra.third_auth.SevenPlayTwitterManager
import com.drarerix.numb.mythic.wouns.cus_views.statelayout.StateLayout
import com.drarerix.numb.mythic.wouns.cus_views.xview.XGridLayout
import com.drarerix.numb.mythic.wouns.cus_views.xview.adapter.CommAdapter
import com.drarerix.numb.mythic.wouns.cus_views.xview.adapter.XQuickViewHolder
import com.drarerix.numb.mythic.wouns.ui.fragment.NBaseFragment
import com.drarerix.numb.mythic.wouns.utils.ToastView
import com.drarerix.numb.mythic.wouns.utils.otherlogin.AuthData

class AccountBandSettingFragment : NBaseFragment(), View.OnClickListener {

    companion object {
        /**
         * Attaches an empty Bundle, so the fragment reads no arguments.
         */
        fun newInstance(): AccountBandSettingFragment {
            val args = Bundle()
            val fragment = AccountBandSettingFragment()
            fragment.arguments = args
            return fragment
        }

        private const val TAG = "AccountBandSettingFragm"
    }

    override fun getLayoutId(): Int {
        return R.layout.mythic_account_band_setting_fragment
    }

    /**
     * The first network request starts here, when the base class calls lazyInit, not when the
     * fragment is created.
     */
    override fun lazyInit() {
        super.lazyInit()
        requestBandSetting()
    }

    /**
     * Only the back button is handled; clicks from any other view id do nothing.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        when (id) {
            R.id.mNavBack -> pop()
        }
    }

    /**
     * These views and adapters stay null until onInitView runs, which is why every later use goes
     * through a safe call.
     */
    private var funList: XGridLayout? = null
    private var questionList: XGridLayout? = null

    private var funListAdapter: CommAdapter<AccountBandSettingList>? = null
    private var questionListAdapter: CommAdapter<AccountBandSettingQuestion>? = null

    /**
     * Not null only while the mobile-binding dialog is open; onMobile uses it to stop a second
     * dialog from opening.
     */
    private var mAccountBand: AccountBandWithMobileDialog? = null

    private var mLoading: StateLayout? = null

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<View>(R.id.mNavBack).setOnClickListener(this)
        funList = view.findViewById(R.id.funList)
        questionList = view.findViewById(R.id.questionList)
        mLoading = view.findViewById(R.id.mLoading)

        // The row icon comes from item.logIn when isLogin is "1" and from noLogin otherwise, with
        // "" if noLogin is null. The divider is shown only when position < list.size - 1; with 3
        // items, rows 0 and 1 show it and row 2 does not. DebouncingUtils.isValid drops quick
        // repeat clicks on the same view, so one tap cannot start two sign-in flows.
        funListAdapter = object : CommAdapter<AccountBandSettingList>(_mActivity, R.layout.mythic_account_band_setting_fun_list) {
            override fun convert(holder: XQuickViewHolder?, item: AccountBandSettingList?, position: Int) {
                holder?.apply {
                    setText(R.id.mTxt, item?.name)?.setImgNet(
                        R.id.mImg,
                        if (item?.isLogin == "1") item.logIn else item?.noLogin ?: ""
                    )?.setVisible(R.id.mLine, position < list.size - 1)
                        ?.setOnClickListener { v ->
                            if (DebouncingUtils.isValid(v)) onFunEvent(item)
                        }
                }
            }
        }
        funList?.adapter = funListAdapter

        // Question rows are display only: a title and a description, with no click handling.
        questionListAdapter = object : CommAdapter<AccountBandSettingQuestion>(_mActivity, R.layout.mythic_account_band_setting_question_list) {
            override fun convert(holder: XQuickViewHolder?, item: AccountBandSettingQuestion?, position: Int) {
                holder?.apply {
                    setText(R.id.mTitle, item?.title)?.setText(R.id.mDesTv, item?.description)
                }
            }
        }
        questionList?.adapter = questionListAdapter
    }

    /**
     * Holds a copy of the latest response's account rows; it is cleared on every fill, so old rows
     * never stay behind.
     */
    internal val list = mutableListOf<AccountBandSettingList>()

    /**
     * The grid's max item count follows each list's size and falls back to 10 only when that list
     * is null; a response with 4 accounts gives setMaxItem(4).
     */
    private fun fillData(response: AccountBandSettingData?) {
        list.clear()
        list.addAll(response?.list ?: arrayListOf())
        funListAdapter?.replaceAll(response?.list)
        funList?.setMaxItem(response?.list?.size ?: 10)

        questionListAdapter?.replaceAll(response?.questionList)
        questionList?.setMaxItem(response?.questionList?.size ?: 10)
    }

    /**
     * The state layout starts in loading and then switches to content on success or to error on
     * failure or cancel. A failure shows the server's message, and a cancel shows the no-network
     * string. The request is sent again after any successful bind so the icons match the server.
     */
    private fun requestBandSetting() {
        mLoading?.showLoading()
        post("/accountList").asyncObj(ModulesClazz(AccountBandSettingData::class.java)) {
            success {
                mLoading?.showContent()
                fillData(it)
            }
            failure {
                mLoading?.setErrorTextEx(it.msg)
                mLoading?.showError()
            }
            cancel {
                mLoading?.setErrorTextEx(Numb.context.getString(R.string.mythic_str_not_network))
                mLoading?.showError()
            }
        }
    }

    /**
     * When isLogin is "1" the post sends type "bind", and any other value sends "unbind".
     * login_type is the row name in lower case, so "Google" becomes "google". Success reloads the
     * list; failure or cancel only shows a toast, and the list is left as it was.
     */
    private fun accountThird(item: AccountBandSettingList, authData: AuthData) {
        post("/accountThird")
            .addParam("type", if (item.isLogin == "1") "bind" else "unbind")
            .addParam("login_type", item.name.lowercase())
            .addParam("openid_login_type", authData.mOpenID)
            .addParam("nickname", authData.mNickName)
            .asyncJsonString(_mActivity, true) {
                successRaw {
                    requestBandSetting()
                }
                failure {
                    ToastView.toastInfo(_mActivity, it.msg)
                }
                cancel {
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.mythic_str_not_network))
                }
            }
    }

    /**
     * Chooses the sign-in flow by item id; a null or unknown id does nothing. Mobile does not go
     * through accountThird: its dialog handles binding, and this fragment only reloads afterwards.
     */
    private fun onFunEvent(item: AccountBandSettingList?) {
        Log.d(TAG, "onFunEvent: id ${item?.id}")
        Log.d(TAG, "onFunEvent: name ${item?.name}")
        when (item?.id) {
            AccountBandSettingList.FaceBook -> {  // face book
                onFaceBook {
                    accountThird(item, it)
                }
            }
            AccountBandSettingList.Line -> { // Line
                onLine {
                    accountThird(item, it)
                }
            }
            AccountBandSettingList.Google -> { // GOOGLE
                onGoogle {
                    accountThird(item, it)
                }
            }
            AccountBandSettingList.Mobile -> { //mobile
                onMobile {
                    requestBandSetting()
                }
            }
            AccountBandSettingList.Twitter -> { //Twitter
                onTwitter {
                    accountThird(item, it)
                }
            }
        }
    }

    /**
     * Each provider helper passes only the AuthData that comes back to its caller; no failure path
     * reaches result.
     */
    private fun onFaceBook(result: (AuthData) -> Unit) {
        FaceBookSdkManager.getInstance().resultRegister(_mActivity) {
            result.invoke(it)
        }
    }

    private fun onLine(result: (AuthData) -> Unit) {
        LineSdkManager.getInstance().auth(_mActivity) {
            result.invoke(it)
        }
    }

    private fun onGoogle(result: (AuthData) -> Unit) {
        GoogleSdkManager.getInstance().auth(_mActivity) {
            result.invoke(it)
        }
    }

    /**
     * Does nothing while a dialog is already open. The callback reloads only when it receives
     * true, but it clears mAccountBand in every case, so a later tap can open the dialog again.
     */
    private fun onMobile(result: () -> Unit) {
        if (mAccountBand == null) {
            mAccountBand = AccountBandWithMobileDialog.newInstance()
            mAccountBand?.setBindOver {
                if (it) {
                    result.invoke()
                }
                mAccountBand = null
            }
            mAccountBand?.show(childFragmentManager, "AccountBandWithMobileDialog")
        }
    }

    /**
     * Only the success method of the Twitter callback is implemented, so result runs only after a
     * successful login.
     */
    private fun onTwitter(result: (AuthData) -> Unit) {
        SevenPlayTwitterManager.getInstance().logIn(_mActivity, object : SevenPlayTwitterManager.AuthTwitterCallback {
            override fun success(mAuthData: AuthData) {
                result.invoke(mAuthData)
            }
        })
    }

}
