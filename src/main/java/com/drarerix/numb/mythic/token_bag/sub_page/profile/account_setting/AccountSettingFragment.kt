/*
 * Fragment that lets the signed-in user change their account nickname. Each time the view is
 * created it posts to /editPwdInfo, switches the loading layout between loading, content and
 * error, and fills in the current nick. If the reply says no password is set, it shows
 * AccountSettingPop. Closing that popup either opens password setting or leaves this page. Once a
 * password is set the save button appears, and onKeep posts the new nick and password to
 * /editAccount. On success it renames the matching entry in the locally stored account list and
 * then leaves the page.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.profile.account_setting

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.token_bag.sub_page.profile.password_setting.PasswordSettingFragment
import com.drarerix.numb.mythic.wouns.cus_views.EditTextWithDelete
import com.drarerix.numb.mythic.wouns.cus_views.loading_layout.LoadingLayout
import com.drarerix.numb.mythic.wouns.ui.fragment.NBaseFragment
import com.drarerix.numb.mythic.wouns.utils.ToastView
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo

import org.json.JSONObject

class AccountSettingFragment : NBaseFragment() {

    private var mTitle = ""
    private var mLoading:LoadingLayout? = null

    private var mAccountPri:TextView? = null

    private var mInputAccountNew:EditTextWithDelete? = null
    private var mSettingPassWord:EditTextWithDelete? = null

    private var mKeep:TextView? = null

    private var accountSettingPop:AccountSettingPop? = null

    /**
     * Set to true only when a reply reports no password, and never set back to false. From then
     * on, every onSupportVisible fetches again, so coming back from PasswordSettingFragment checks
     * the password state once more.
     */
    private var isFirstRequestPwd = false

    companion object{

        /**
         * The title goes into the arguments Bundle so it is kept if the fragment is recreated;
         * onCreate reads it back and uses "" when it is missing.
         */
        fun newInstance(title: String) = AccountSettingFragment().apply { arguments = Bundle().apply { putString("title",title) } }
    }

    override fun getLayoutId(): Int = R.layout.mythic_account_setting_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTitle = arguments?.getString("title")?:""
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)

        val mNavBack: TextView = view.findViewById(R.id.mNavBack)
        mNavBack.text = mTitle
        mNavBack.setOnClickListener { pop() }

        mLoading = view.findViewById(R.id.mLoading)

        mAccountPri = view.findViewById(R.id.mAccountPri)

        mInputAccountNew = view.findViewById(R.id.account_setting_input_account_new)
        mSettingPassWord = view.findViewById(R.id.account_setting_pass_word)

        mKeep = view.findViewById(R.id.keep)
        mKeep?.setOnClickListener { onKeep() }
        // Hidden until onEditPwdInfo sees that a password is already set, so the save action
        // cannot run first.
        mKeep?.visibility = View.GONE

        requestPwdInfo()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()

        // Skipped on the first appearance because onInitView has already sent the request; it only
        // runs after a no-password reply.
        if (isFirstRequestPwd){

            requestPwdInfo()
        }
    }

    private fun requestPwdInfo(){

        mLoading?.showLoading()

        "/editPwdInfo".post().asyncJsonString { result ->

            result.successRaw {

                // If onEditPwdInfo throws while parsing, for example because the "info" object is
                // missing, the page shows the data-exception error instead of the content.
                try {

                    onEditPwdInfo(it)

                    mLoading?.showContent()
                }catch (e:Exception){

                    e.printStackTrace()

                    mLoading?.setMErrorText(
                        Numb.context.getString(R.string.mythic_data_exception))
                    mLoading?.showError()
                }
            }

            result.failure {

                mLoading?.setMErrorText(it.msg)
                mLoading?.showError()
            }

            result.cancel {

                mLoading?.setMErrorText(
                    Numb.context.getString(R.string.mythic_str_not_network)
                )
                mLoading?.showError()
            }
        }
    }

    private fun onEditPwdInfo(response:String){

        // getJSONObject throws when "info" is absent, and the caller's catch handles that.
        // optString returns "" for a missing key, so a missing issetPwd is not "0" and the save
        // button is shown.
        val info = JSONObject(response).getJSONObject("info")

        mAccountPri?.text = info.optString("nick")

        if (info.optString("issetPwd") == "0"){

            isFirstRequestPwd = true

            showPop()
        }else{

            mKeep?.visibility = View.VISIBLE
        }
    }

    private fun showPop(){

        // Keeps a single popup across repeated fetches while it is up. It is cleared on dismiss, so
        // a later fetch (on return from password setting) shows it again.
        if (accountSettingPop != null) return

        // Kept in a field so the dismiss callback can read its tips_pw choice.
        accountSettingPop = AccountSettingPop(_mActivity)

        XPopup.Builder(_mActivity)
            .hasStatusBar(false)
            .hasNavigationBar(false)
            .setPopupCallback(object :SimpleCallback(){

                override fun onDismiss(popupView: BasePopupView?) {

                    super.onDismiss(popupView)

                    // tips_pw is true only when the user tapped the password prompt. Any other
                    // close, including the exit button, leaves this page through pop().
                    if (accountSettingPop?.tips_pw == true){

                        toPw()
                    }else{

                        pop()
                    }
                    accountSettingPop = null
                }
            })
            .asCustom(accountSettingPop)
            .show()
    }

    private fun toPw(){

        start(PasswordSettingFragment.newInstance())
    }

    private fun onKeep(){

        // Read at click time; if a view is null its text counts as "".
        val newAccount = mInputAccountNew?.textString ?:""
        val pwd = mSettingPassWord?.textString ?: ""

        // Only an empty string is rejected; text made of spaces passes and is sent.
        if (newAccount.isEmpty()){

            ToastView.toastInfo(_mActivity,Numb.context.getString(R.string.mythic_account_setting_input_account_new))
            return
        }

        if (pwd.isEmpty()){

            ToastView.toastInfo(_mActivity,Numb.context.getString(R.string.mythic_account_setting_input_pass_word))
            return
        }

        "/editAccount".post()
            .addParam("pwd",pwd)
            .addParam("nick",newAccount)
            .asyncJsonString(_mActivity,true){ result ->

            result.successRaw {

                // Finds the first stored account whose userid equals the logged-in user's userid
                // and sets its user field to the new nick. With no logged-in user, uniqueId is "",
                // so an entry with a null or empty userid would match.
                val accountList = AuthInfo.getAccountList()

                val user = Numb.userEvent().loginUserInfo()

                val uniqueId = user?.userid ?: ""

                for ((pos,accInfo) in accountList.withIndex()){

                    val userId = accInfo.userid ?: ""

                    if (userId == uniqueId){

                        accountList[pos].user = newAccount

                        break
                    }
                }

                // The list is written back even when no entry matched.
                AuthInfo.setAccounts(accountList)

                ToastView.toastInfo(_mActivity,Numb.context.getString(R.string.mythic_account_setting_succeed))

                pop()
            }

            result.failure {

                ToastView.toastInfo(_mActivity,it.msg)
            }

            result.cancel {

                // A cancelled request is reported to the user as having no network.
                ToastView.toastInfo(_mActivity,Numb.context.getString(R.string.mythic_str_not_network))
            }
        }
    }
}
