/*
 * Shows an app-update confirm dialog on the current top activity when the logged-in user's
 * `version` is higher than the number stored in a string resource. The dialog text uses the
 * installed version name and the user's `edition`. The confirm button opens the `download`
 * address. When `force` is 1, the dialog cannot be dismissed and has no cancel button. One shared
 * instance is created lazily through the companion's `instance` property.
 */
package com.drarerix.numb.mythic.iteration

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.blankj.utilcode.util.ActivityUtils
import com.lxj.xpopup.XPopup
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.wouns.utils.AppInfo
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo
import kotlin.jvm.JvmStatic

class VerReqProxy private constructor() {

    fun showDialog() {
        // Each guard returns silently, so a missing activity, no logged-in user or non-numeric
        // resource text means no dialog is shown.
        val topActivity = ActivityUtils.getTopActivity() ?: return
        val logInUser = AuthInfo.getLogInUser() ?: return
        val curVerTxt = topActivity.getString(R.string.mythic_july_sdk_update_num) ?: return
        if (!TextUtils.isDigitsOnly(curVerTxt)) return
        // The dialog appears only on a strictly higher version: user version 12 against resource
        // "10" shows it, and 10 against "10" does not.
        if (logInUser.version <= curVerTxt.toInt()) return

        val force = logInUser.force
        val downloadUrl = logInUser.download
        val curVerName = AppInfo.getAppVersionName(topActivity)
        val newVerName = logInUser.edition

        // 是否强制更新
        val isForced = force == 1
        // A forced update turns off dismissal by the back key and by touching outside, and hides
        // the cancel button further down.
        XPopup.Builder(topActivity)
            .dismissOnBackPressed(!isForced)
            .dismissOnTouchOutside(!isForced)
            .asConfirm(
                topActivity.getString(R.string.mythic_str_app_update),
                topActivity.getString(R.string.mythic_str_app_update_message, curVerName, newVerName)
            ) {
                // The confirm action hands the download address to whatever app handles
                // ACTION_VIEW for that Uri.
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(downloadUrl)
                topActivity.startActivity(intent)
            }
            .setConfirmText(topActivity.getString(R.string.mythic_str_immediately_update))
            .setCancelText(topActivity.getString(R.string.mythic_str_not_update))
            .apply {
                isHideCancel = isForced
            }
            .show()
    }

    companion object {
        @JvmStatic
        private var mInstance: VerReqProxy? = null
        @JvmStatic
        val instance: VerReqProxy
            get() {
                // The instance is created on first access and returned on every later call.
                return mInstance ?: VerReqProxy().also { mInstance = it }
            }
    }
}
