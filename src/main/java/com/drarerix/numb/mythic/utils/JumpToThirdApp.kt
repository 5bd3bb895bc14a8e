/*
 * Opens the line app, or the app whose package is held in a string resource, and shows a toast
 * when that app isn't installed. It also keeps the wechat id from the last successful open. Every
 * start goes through the application context with FLAG_ACTIVITY_NEW_TASK, which a non-activity
 * context needs.
 */
package com.drarerix.numb.mythic.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent

import com.blankj.utilcode.util.AppUtils
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.wouns.utils.ToastView

/**
 * 跳转第三方应用工具类
 */
object JumpToThirdApp {

    /**
     * Read once, when the object is first used, so Numb.context must be set up by then.
     */
    private val weiChatPackage = Numb
        .context
        .getString(R.string.mythic_service_wechat_package)

    private var mWechatId = ""

    fun getMWechatId(): String {
        return mWechatId
    }

    fun setMWechatId(mWechatId: String) {
        this.mWechatId = mWechatId
    }

    /**
     * 跳转到line
     * @param mLineId line 号
     */
    fun onJumpToLineAdd(mLineId: String) {
        val isAppInstalled = AppUtils.isAppInstalled("jp.naver.line.android")
        if (isAppInstalled) {
            // Launches the package's default entry activity, as reported by the package manager.
            val intent: Intent? =
                Numb.context.packageManager.getLaunchIntentForPackage("jp.naver.line.android")
            intent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            Numb.context.startActivity(intent)

        } else {
            ToastView.toastInfo( Numb.context,Numb.context.getString(R.string.mythic_no_line_app))
        }
    }

    /**
     * 跳转到微信
     * @param mWechatId 微信号
     */
    fun onJumpToWechat(mWechatId: String) {
        val isAppInstalled = AppUtils.isAppInstalled(weiChatPackage)
        if (isAppInstalled) {

            val context: Context = Numb.context
            val intent = Intent(Intent.ACTION_VIEW)
            // Targets the launcher activity class inside that package directly by name.
            intent.component = ComponentName(weiChatPackage, "$weiChatPackage.ui.LauncherUI")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addCategory(
                Intent.CATEGORY_LAUNCHER
            )
            context.startActivity(intent)
            // Stored only after startActivity returns, so a failed start leaves the earlier id in
            // place.
            this.mWechatId = mWechatId

        } else {
            ToastView.toastInfo(Numb.context,Numb.context.getString(R.string.mythic_no_wei_chat_app))
        }
    }

    /**
     * 跳转到微信
     * @param mWechatId 微信号
     */
    fun onJumpToWechatAdd(mWechatId: String) {
        val isAppInstalled = AppUtils.isAppInstalled(weiChatPackage)
        if (isAppInstalled) {
            val intent: Intent? =
                Numb.context.packageManager.getLaunchIntentForPackage(weiChatPackage)
            // Assigning flags replaces any flags already set on the launch intent.
            intent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            Numb.context.startActivity(intent)

        } else {
            ToastView.toastInfo(Numb.context,Numb.context.getString(R.string.mythic_no_wei_chat_app))
        }
    }
}
