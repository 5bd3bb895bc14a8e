/*
 * Center popup that loads contact entries from /apiNew and shows them in a grid above a text
 * block. onCreate binds the views and the adapter, then starts getInfo. The loading layout shows
 * progress, then either the content filled by fillData or an error state whose retry listener
 * calls getInfo again. Each grid cell shows an icon and a description and copies that description
 * to the clipboard. Closing the popup hides the system UI again.
 */
package com.drarerix.numb.mythic.sso.view_panel.contact_sever

import android.content.Context
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ClipboardUtils
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.lxj.xpopup.core.CenterPopupView
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.wouns.cus_views.loading_layout.LoadingLayout
import com.drarerix.numb.mythic.wouns.cus_views.xview.XGridLayout
import com.drarerix.numb.mythic.wouns.cus_views.xview.adapter.CommAdapter
import com.drarerix.numb.mythic.wouns.cus_views.xview.adapter.XQuickViewHolder
import com.drarerix.numb.mythic.wouns.utils.ToastView
import com.drarerix.numb.mythic.wouns.utils.hideSysUI

class ContactSeverPop(context: Context) : CenterPopupView(context), View.OnClickListener {

    /**
     * Uses the longer screen side, so the 60% popup width is the same in portrait and landscape;
     * for example, 1080 by 2340 gives 2340 * 0.6 = 1404.
     */
    private val mScreenWidth = Math.max(Numb.onScreenWidth(), Numb.onScreenHeight())

    private var mXGridLayout :XGridLayout?=null
    private var mLoadingLayout: LoadingLayout? = null
    private var mInfo: TextView? = null
    private var mAdapter: CommAdapter<ContactSeverBean>? = null

    /**
     * A null wrapper or null list empties the adapter and caps the grid at 1 item. Otherwise the
     * cap equals the entry count, so 4 entries give 4 and an empty list gives 0.
     */
    private fun fillData(mWrapper: ContactSeverBeanWrapper?) {
        mAdapter?.replaceAll(mWrapper?.list ?: emptyList())
        mXGridLayout?.setMaxItem(mWrapper?.list?.size ?: 1)
        mInfo?.text = mWrapper?.content ?: ""
    }

    private fun getInfo() {
        mLoadingLayout?.showLoading()
        post("/apiNew").asyncObj(null, ModulesClazz(ContactSeverBeanWrapper::class.java)) { res ->
            res.success {
                fillData(it)
                mLoadingLayout?.showContent()
            }
            // A failure shows the server's message in the error state, while a cancellation shows
            // the error state without changing its text.
            res.failure {
                mLoadingLayout?.setErrorText(it.msg)
                mLoadingLayout?.showError()
            }
            res.cancel {
                mLoadingLayout?.showError()
            }
        }
    }


    override fun getImplLayoutId(): Int = R.layout.mythic_login_contact_sever_pop

    override fun getMaxWidth(): Int = (mScreenWidth * 0.60f).toInt()

    override fun getPopupWidth(): Int = (mScreenWidth * 0.60f).toInt()

    override fun onCreate() {
        super.onCreate()

        mXGridLayout = findViewById(R.id.mXGridLayout)
        mLoadingLayout = findViewById(R.id.mLoadingLayout)
        mInfo = findViewById(R.id.mInfo)
        // convert is forwarded to onConvert so the cell binding sits in an ordinary method of the
        // popup.
        val adapter = object : CommAdapter<ContactSeverBean>(context, R.layout.mythic_login_contact_sever_item_pop) {
            override fun convert(holder: XQuickViewHolder?, item: ContactSeverBean?, position: Int) {
                onConvert(holder, item, position)
            }
        }
        mAdapter = adapter
        mXGridLayout?.setAdapter(adapter)
        // A retry reruns getInfo, which shows the loading state again before the new request is
        // sent.
        mLoadingLayout?.setMRetryListener {
            getInfo()
        }
        getInfo()
        intArrayOf(R.id.onDismiss).forEach {
            findViewById<View?>(it)?.setOnClickListener(this)
        }

    }

    /**
     * Null item fields fall back to empty strings, so the icon gets an empty URL and the copy
     * button puts empty text on the clipboard.
     */
    private fun onConvert(holder: XQuickViewHolder?, item: ContactSeverBean?, position: Int) {
        holder?.setImgNet(R.id.mIcon, item?.images ?: "")
            ?.setText(R.id.mTitle, onDescription(item?.description ?: ""))
            ?.setOnClickListener(R.id.mCopy) {
                ClipboardUtils.copyText(item?.description ?: "")
                ToastView.toastInfo(context, Numb.getContext().getString(R.string.mythic_july_copy))
            }
    }

    private fun onDescription(s: String): String {
        return s
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.onDismiss->{
                dismiss()
            }
        }
    }

    /**
     * After the base dismissal runs, hides the host context's system UI again.
     */
    override fun onDismiss() {
        super.onDismiss()
        context.hideSysUI()
    }

}
