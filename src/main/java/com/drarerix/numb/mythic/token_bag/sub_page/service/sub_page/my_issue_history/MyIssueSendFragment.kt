/*
 * Screen where the user writes an issue, optionally attaches pictures, and submits both to
 * "/serviceWorkOrderAdd". onInitView must run before any click: it finds the views, builds the
 * MyIssueSendViewPanel inside the picture area and wires both buttons to onClick. On submit,
 * pictures are uploaded first if any exist, and the list that upload returns becomes the "media"
 * parameter of the post. A parseable success swaps this screen for OnLineFragment on the new work
 * id; an unparseable one calls onNotify and pops.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.my_issue_history

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.google.gson.JsonParser
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.OnLineFragment
import com.drarerix.numb.mythic.utils_extra.view_poss.MyIssueSendViewPanel
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelProxy
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelRootView
import com.drarerix.numb.mythic.wouns.ui.fragment.NBaseFragment
import com.drarerix.numb.mythic.wouns.utils.ToastView

class MyIssueSendFragment : NBaseFragment(), View.OnClickListener, ViewPanelProxy {
    /**
     * Busy indicator shown when submission starts; every request outcome (success, failure,
     * cancel) hides it again.
     */
    private var mUpLoad: View? = null
    private var mViewHolder: MyIssueSendViewPanel? = null
    private var mTitle: String = ""
    private var mInputEd: EditText? = null
    private var mIssuePicAre: ViewPanelRootView? = null
    /**
     * Set by the opener. Invoked only when a success response cannot be parsed into a work id,
     * just before this screen pops.
     */
    var onNotify: (() -> Unit)? = null
    override fun getLayoutId(): Int = R.layout.mythic_my_issue_send_fragment

    /**
     * Clears the callback and the panel's back-reference so neither keeps pointing at a destroyed
     * fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        onNotify = null
        mViewHolder?.clear()
        mViewHolder?.attachFragment = null
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> {
                pop()
            }

            R.id.history_hand_over -> {
                mUpLoad?.visibility = View.VISIBLE
                // A null panel counts as zero images, so a missing picture area still submits text
                // only.
                if ((mViewHolder?.imgSize ?: 0) > 0) {
                    mViewHolder?.uploadImg {
                        onUpLoadMsg(it)
                    }
                } else {
                    onUpLoadMsg(emptyList())
                }
            }
        }
    }

    private fun onUpLoadMsg(ls: List<String>) {
        // A null EditText or text becomes "", so empty content is posted rather than failing.
        val text = (mInputEd?.text ?: "").toString()
        post("/serviceWorkOrderAdd")
            .addParam("content", text)
            .addParam(
                "media",
                ls.joinToString()
            )
            .asyncJsonString {
                // The toast and hiding happen before parsing, so the user sees success even when
                // parsing then throws.
                it.successRaw { response ->
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.mythic_send_success))
                    mUpLoad?.visibility = View.GONE
                    try {
                        // Expects {"info": {"work_id": <number>}}. A missing key or a non-number
                        // value throws into the catch below.
                        val responseObj = JsonParser().parse(response).asJsonObject
                        val infoObj = responseObj["info"].asJsonObject
                        val workId = infoObj["work_id"].asNumber.toString()
                        startWithPop(
                            OnLineFragment.newInstance(
                                Numb.context.getString(R.string.mythic_m_on_line_issue),
                                workId
                            )
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Lets the opener react to the completed submission before leaving.
                        onNotify?.invoke()
                        pop()
                    }
                }
                it.failure { err ->
                    mUpLoad?.visibility = View.GONE
                    ToastView.toastInfo(_mActivity, err.msg)
                }
                // A cancelled request is reported with the no-network message.
                it.cancel {
                    mUpLoad?.visibility = View.GONE
                    ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.mythic_str_not_network))
                }
            }
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        mUpLoad = view.findViewById(R.id.mUpLoad)
        // Title comes from newInstance's arguments and is shown on the back button.
        mTitle = arguments?.getString("mTitle") ?: ""
        view.findViewById<TextView?>(R.id.mNavBack)?.text = mTitle
        mInputEd = view.findViewById(R.id.mInputEd)
        mInputEd?.filters = arrayOf(CharFilter.lineBreakFilter())
        mIssuePicAre = view.findViewById(R.id.mIssuePicAre)
        mIssuePicAre?.let {
            val panel = MyIssueSendViewPanel(
                _mActivity, it
            )
            mViewHolder = panel
            // Registers the panel with the root view, with this fragment as its proxy.
            mIssuePicAre?.addViewHolder(this, panel)
        }
        // Stays unset when the layout has no picture area, because mViewHolder is then null.
        mViewHolder?.attachFragment = this
        // Routes both buttons to onClick; ids not found in the layout are skipped.
        intArrayOf(R.id.mNavBack, R.id.history_hand_over).forEach {
            view.findViewById<View?>(it)?.setOnClickListener(this)
        }
    }

    companion object {
        private const val TAG = "MyIssueSendFragment"
        private const val maxPicItem = 3

        /**
         * Stores the title under "mTitle", the key onInitView reads.
         */
        fun newInstance(mTitle: String): MyIssueSendFragment =
            MyIssueSendFragment().apply {
                arguments = bundleOf(
                    "mTitle" to mTitle
                )
            }
    }
}
