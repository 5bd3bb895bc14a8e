/*
 * An OkHttp interceptor that lets token requests and image uploads through untouched and adds
 * fixed language and user-agent headers to every other request. It then reads a copy of the
 * response body. If that body parses as CommonEntity with code 400, it sends a logout broadcast,
 * clears the user and shows the server message on the main thread. The response itself is returned
 * unchanged either way.
 */
package com.drarerix.numb.mythic.api_hook

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.util.Log
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.example.game.network.entiy.CommonEntity
import com.example.game.network.ext.post
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.token_bag.receiver.PresentPackReceiver
import com.drarerix.numb.mythic.wouns.utils.ToastView
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class HttpsInter : Interceptor {

    /**
     * addHeader appends rather than replaces, so a request that already has either header ends up
     * with two values for it.
     */
    private fun addHeaders(newBuilder: Request.Builder): Request {
        return newBuilder.addHeader("Accept-Language", "zh-CN,zh;q=0.8")
            .addHeader("User-Agent", "okhttp-okgo/jeasonlazy")
            .build()
    }

    /**
     * 检查返回数据，校验token是否过期
     * @param content 服务器返回数据
     * @return true=过期退出;false无效
     */
    private fun isTokenExpired(content: String): Boolean {
        // A null parse result returns false, so the response counts as valid and nothing is
        // notified.
        val mCommonBean = GsonUtils.fromJson<CommonEntity>(content, CommonEntity::class.java)?:
            return false
        if (mCommonBean.code == 400) {
            notifyUi(mCommonBean)
            return true
        }
        return false
    }

    private fun notifyUi(mCommonBean: CommonEntity) {
        // The broadcast, user clearing and toast are posted to the main thread, whichever thread
        // intercept runs on.
        ArchTaskExecutor.getInstance().executeOnMainThread {
            val localBroadcastManager =
                LocalBroadcastManager.getInstance(Numb.getContext())
            val intent = Intent(Numb.getContext(), PresentPackReceiver::class.java)
            intent.action = "user_out_of_token"
            intent.putExtra("GiftBagV2Result", true)
            localBroadcastManager.sendBroadcast(intent)
            Numb.userEvent().userClear(ActivityUtils.getTopActivity())

            ToastView.toastInfo(Numb.getContext(), mCommonBean.message)
        }
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // This is an exact match against the whole URL string, and a matching token request skips
        // both the added headers and the expiry check.
        if ("/token".post().urlPath() == request.url.toString()) {
            Log.d("Interceptor", "intercept: 11")
            return chain.proceed(request)
        }

        // This is a case-insensitive substring match, and uploads likewise skip the headers and
        // the expiry check.
        if(request.url.toString().contains("/imagesUpload",true)){
            return chain.proceed(request)
        }
        var response: Response = chain.proceed(
            addHeaders(request.newBuilder())
        )
        // peekBody buffers a copy without consuming the body, so the caller can still read the
        // returned response.
        val content = response.peekBody(Long.MAX_VALUE)?.string()?:""

        // The body (tokens, orders) is logged only in a debuggable build.
        if ((Numb.getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) Log.d("intercept_content", "content: $content")

        // A parse or notification failure is printed and swallowed, so a malformed body does not
        // stop the response from being returned.
        try {
            isTokenExpired(content)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return response
    }

}
