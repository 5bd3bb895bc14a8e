/*
 * Bottom popup that fetches one service question by questionId and shows its title and HTML
 * content, capped at 70% of screen height. onCreate binds the views and then starts the request,
 * while the StateLayout shows loading. The success, failure and cancel callbacks each end in
 * either showContent or showError. Closing the popup re-hides the system UI.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.pop

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.lxj.xpopup.core.BottomPopupView
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.wouns.cus_views.htmltextview.HtmlFormatter
import com.drarerix.numb.mythic.wouns.cus_views.htmltextview.HtmlFormatterBuilder
import com.drarerix.numb.mythic.wouns.cus_views.htmltextview.HtmlHttpImageGetter
import com.drarerix.numb.mythic.wouns.cus_views.statelayout.StateLayout
import com.drarerix.numb.mythic.wouns.utils.hideSysUI

import org.json.JSONObject

@SuppressLint("ViewConstructor")
class ServiceMoreMsgPop(context: Context) : BottomPopupView(context) {
    override fun onDismiss() {
        super.onDismiss()
        (activity as? AppCompatActivity)?.hideSysUI()
    }
    override fun getMaxHeight(): Int {
        // For example, a 2000-pixel-tall screen gives a limit of 1400 pixels.
        return (Numb.onScreenHeight() * 0.7F).toInt()
    }
    private var mTitle: TextView? = null
    private var mContent: TextView? = null
    private var mLoading: StateLayout? = null
    /**
     * This id is read only when onCreate sends the request, so set it before showing the popup; an
     * empty id is sent unchanged.
     */
    var questionId: String = ""
    override fun getImplLayoutId(): Int {
        return R.layout.mythic_july_service_more_msg_pop
    }

    override fun onCreate() {
        super.onCreate()
        mTitle = findViewById(R.id.mTitle)
        mContent = findViewById(R.id.mContent)
        mLoading = findViewById(R.id.mLoading)
        findViewById<View>(R.id.mClear).setOnClickListener {
            dismiss()
        }
        // This call comes after the findViewById calls because the callbacks write into those
        // fields.
        getServiceMoreMsgMore()
    }
    private fun getServiceMoreMsgMore() {
        mLoading?.showLoading()
        "/serviceQuestionInfo".post()
            .addParam("question_id", questionId)
            .asyncJsonString {
                successRaw {
                    // parseData throws if the body is not JSON or has no info object, and that
                    // case shows the data-exception error instead of the content.
                    try {
                        parseData(it)
                        mLoading?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mLoading?.setErrorTextEx(Numb.getContext().getString(R.string.mythic_data_exception))
                        mLoading?.showError()
                    }
                }
                failure {
                    mLoading?.setErrorTextEx(it.msg)
                    mLoading?.showError()
                }
                // A cancelled request is reported with the no-network message.
                cancel {
                    mLoading?.setErrorTextEx(Numb.getContext().getString(R.string.mythic_str_not_network))
                    mLoading?.showError()
                }
            }
    }

    private fun parseData(json: String) {
        // getJSONObject throws when info is missing, while optString gives an empty string for a
        // missing title or content.
        val infoObj = JSONObject(json).getJSONObject("info")
        mTitle?.text = infoObj.optString("title")
        val content = infoObj.optString("content")
        // Images referenced in the HTML are fetched over HTTP by the image getter and drawn into
        // mContent.
        mContent?.text = HtmlFormatter.formatHtml(
            HtmlFormatterBuilder().setHtml(content)
                .setImageGetter(HtmlHttpImageGetter(mContent, true))
        )
    }
}
