/*
 * Shows a centred popup that fetches one gift's details by id and lets the user copy its code. The
 * caller sets the id with setGiftId before the popup is created, because onCreate finds the views,
 * wires the click and then starts the request with mGiftId. A successful response fills three text
 * views and stores the code. A failure or cancellation switches the state layout to its error
 * view. Tapping the code view copies the code, and dismissing the popup hides the system UI again.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.bag

import android.content.Context
import android.view.View
import android.widget.TextView

import com.blankj.utilcode.util.ClipboardUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.lxj.xpopup.core.CenterPopupView
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.wouns.cus_views.statelayout.StateLayout
import com.drarerix.numb.mythic.wouns.utils.hideSysUI
import com.drarerix.numb.mythic.wouns.utils.ToastView

import org.json.JSONObject

class PresentPackPop constructor(context: Context) : CenterPopupView(context),
    View.OnClickListener {
    /**
     * This stays empty until setGiftId is called, and it is sent unchanged as the "id" parameter.
     */
    private var mGiftId = ""
    /**
     * This stays empty until a parse succeeds, and onClick ignores taps while it is empty.
     */
    private var code = ""

    private fun getGift() {
        // The loading view stays up until one of the three callbacks below switches the state.
        mStateLayout?.showLoading()
        post("/gift")
            .addParam("id", mGiftId)
            .asyncJsonString {
                successRaw(it) { js ->
                    try {
                        parseGift(js)
                        mStateLayout?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mStateLayout?.showError()
                    }
                }

                failure(it) {
                    mStateLayout?.setErrorTextEx(it.msg)
                    mStateLayout?.showError()
                }

                // A cancelled request is shown with the no-network message.
                cancel(it) {
                    mStateLayout?.setErrorTextEx(Numb.context.getString(R.string.mythic_str_not_network))
                    mStateLayout?.showError()
                }
            }
    }

    private var info: TextView? = null
    private var methods: TextView? = null
    private var copy: TextView? = null
    private var mStateLayout: StateLayout? = null
    private fun parseGift(js: String) {
        val jsonObject = JSONObject(js)
        // A missing "content" key becomes an empty string, but "explain" and "code" use getString,
        // which throws, so those two keys are required. Because "explain" is read first, a
        // response without it leaves code unchanged.
        val content = jsonObject.optString("content")
        val explain = jsonObject.getString("explain")
        code = jsonObject.getString("code")

        copy?.text = Numb.context.getString(R.string.mythic_str_copy_conversion_code_1, code)
        methods?.text = explain
        info?.text = content
    }

    override fun getImplLayoutId(): Int = R.layout.mythic_gift_bag_pop
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cs_gb_item_get -> {
                if (code.isEmpty()) {
                    return
                }
                ClipboardUtils.copyText(code)
                ToastView.toastInfo(Numb.context, Numb.context.getString(R.string.mythic_july_copy))
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        mStateLayout = findViewById(R.id.mLoading)
        info = findViewById(R.id.cs_gb_dia_info)
        methods = findViewById(R.id.cs_gb_dia_methods)
        copy = findViewById(R.id.cs_gb_item_get)

        // An id array, so further click targets can share this listener.
        intArrayOf(
            R.id.cs_gb_item_get
        ).forEach { id ->
            findViewById<View>(id).setOnClickListener(this)
        }
        // The request starts only after mStateLayout and the text views are found, so the
        // callbacks can update them.
        getGift()
    }

    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }

    /**
     * The popup is at most half the screen width, for example 540 px on a 1080 px screen.
     */
    override fun getMaxWidth(): Int = (Numb.onScreenWidth() * 0.5f).toInt()

    /**
     * This returns the popup so calls can be chained.
     */
    fun setGiftId(id:String):PresentPackPop{
        mGiftId=id
        return this
    }
}
