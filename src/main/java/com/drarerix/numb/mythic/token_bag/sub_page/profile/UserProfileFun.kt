/*
 * Models one entry of the profile menu list and opens the entry's link when it is tapped.
 * onWebEvent picks what to do from type: "webview" opens the page inside the app, "web" hands it
 * to an outside app, and any other type does nothing. Both branches send the entry's own fields,
 * turned into a map by toMap, along with the request to the url.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.profile

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.example.game.network.ext.getReq
import com.google.gson.annotations.SerializedName
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.internet.WebViewActivity
import com.drarerix.numb.mythic.wouns.utils.ToastView
import com.drarerix.numb.mythic.wouns.variables.models.AuthUser

data class UserProfileFun(
        @SerializedName("id") val id: String,
        @SerializedName("images") val images: String,
        @SerializedName("name") val name: String,
        @SerializedName("description") var description: String,

        @SerializedName("type") val type: String? = "",
        @SerializedName("url") val url: String? = "",
) {

    companion object {
        private const val TAG = "UserProfileBean"
        //  账户设置
        const val ACCOUNT_SETTING = "1"

        //  密码设置
        const val PASSWORD_SETTING = "2"

        //  账户绑定设置
        const val ACCOUNT_BAND_SETTING = "3"

        //  联系客服设置
        const val CONTACT_SERVICE_SETTING = "4"

        //  缓存
        const val ACache_SETTING = "5"

        /**
         * These are the type values that onWebEvent compares against.
         */
        const val web = "web"
        const val web_view = "webview"
        const val app = "app"
    }

    fun onWebEvent(context: Context) {
        if (this.type == web_view) {
            // Collected alongside the request, but only toMap() is passed on
            val params = mutableListOf<Pair<String, Any?>>()
            params.addAll(toMap().toList())
            val user: AuthUser? = Numb.userEvent().loginUserInfo()
            params.add("uid" to (user?.userid ?: ""))
            params.add("game" to Numb.getConfigurator().getGameId())
            // A null url becomes "" before the request is built. addParams gets every field of
            // this entry, including url and type themselves. For example, an entry with id "1"
            // sends id, images, name, description, type and url.
            val webUrl =
                    url.orEmpty().getReq()
                            .addParams(toMap())
                            .webUrl()
            LogUtils.d(TAG, "web $webUrl")
            // The app's own name is used as the page's left title.
            WebViewActivity.entry(context, leftTitle = AppUtils.getAppName(), url = webUrl)
            return
        } else if (this.type == web) {
            // Collected alongside the request, but only toMap() is passed on
            val params = mutableListOf<Pair<String, Any?>>()
            params.addAll(toMap().toList())
            val user: AuthUser? = Numb.userEvent().loginUserInfo()
            params.add("uid" to (user?.userid ?: ""))
            params.add("game" to Numb.getConfigurator().getGameId())
            val webUrl =
                    url.orEmpty().getReq()
                            .addParams(toMap())
                            .webUrl()
            LogUtils.d(TAG, "web $webUrl")
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(webUrl))
            // A null result means no installed app can handle the link. This happens, for example,
            // with a malformed url, and a hint toast is shown instead of starting the activity.
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            } else {
                ToastView.toastInfo(
                        Numb.context,
                        Numb.context.getString(R.string.mythic_str_url_error_and_retry_hint)
                )
            }
        }
    }

    fun toMap(): Map<String, Any> {
        // This serializes to JSON and parses back as a plain Map, so each property name becomes a
        // key.
        return GsonUtils.fromJson(GsonUtils.toJson(this), Map::class.java) as Map<String, Any>
    }
}
