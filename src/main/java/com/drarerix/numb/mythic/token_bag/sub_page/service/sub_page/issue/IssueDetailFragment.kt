/*
 * Shows one question fetched by its id and lets the user vote it helpful or not helpful. The id
 * travels from newInstance through the fragment arguments into onCreate. onViewCreated binds the
 * views and shows loading, then onLazyInitView wires the clicks and starts getInfo. getInfo posts
 * the id, and parseData fills the title and HTML body and locks the vote buttons from the returned
 * "types". submit posts a vote and then calls getInfo again, so the refreshed state drives the
 * locking.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.issue

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.successRaw
import com.example.game.network.ext.post
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.wouns.cus_views.htmltextview.HtmlFormatter
import com.drarerix.numb.mythic.wouns.cus_views.htmltextview.HtmlFormatterBuilder
import com.drarerix.numb.mythic.wouns.cus_views.htmltextview.HtmlHttpImageGetter
import com.drarerix.numb.mythic.wouns.cus_views.statelayout.StateLayout
import com.drarerix.numb.mythic.wouns.ui.fragment.NBaseFragment
import com.drarerix.numb.mythic.wouns.utils.ToastView
import org.json.JSONObject

class IssueDetailFragment : NBaseFragment(), View.OnClickListener {

    companion object {
        /**
         * The id is stored under the "questionId" key, which onCreate reads back.
         */
        fun newInstance(questionId: String): IssueDetailFragment {
            val args = Bundle()
            args.putString("questionId", questionId)
            val fragment = IssueDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Stays empty when no argument was given, and is still sent as question_id in that case.
     */
    private var questionId: String = ""
    private var mZone: View? = null
    private var mNoHelpful: FrameLayout? = null
    private var mHelpful: FrameLayout? = null
    private var mLoading: StateLayout? = null
    private var mDes: TextView? = null
    private var mTitle: TextView? = null

    override fun getLayoutId(): Int {
        return R.layout.mythic_july_issue_detail_fragment
    }

    /**
     * The codes "1" and "2" sent here are the same values parseData later reads back from "types".
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> {
                pop()
            }

            R.id.main_helpful -> {
                submit("1")
            }

            R.id.mNoHelpful -> {
                submit("2")
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Falls back to an empty id both when arguments are null and when the key is absent.
        questionId = arguments?.getString("questionId", "") ?: ""
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Uses the ids of the helpful and not-helpful frames, so onViewCreated must already have
        // assigned those fields; a null field contributes id 0 instead.
        arrayOf(R.id.mNavBack, this.mHelpful?.id ?: 0, this.mNoHelpful?.id ?: 0).forEach {
            view?.findViewById<View>(it)?.setOnClickListener(this)
        }
        // The retry action reruns the same fetch, which first puts the layout back into its
        // loading state.
        mLoading?.setMRetryAction {
            getInfo()
        }
        getInfo()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mZone = view.findViewById(R.id.main_zone)
        mNoHelpful = view.findViewById(R.id.mNoHelpful)
        mHelpful = view.findViewById(R.id.main_helpful)
        mLoading = view.findViewById(R.id.mLoading)
        mDes = view.findViewById(R.id.mDesTv)
        mTitle = view.findViewById(R.id.mTitleTv)

        mLoading?.setNoBackground(true)
        mLoading?.showLoading()
    }

    private fun getInfo() {
        mLoading?.showLoading()
        post("/serviceQuestionInfo")
            .addParam("question_id", questionId)
            .asyncJsonString {
                successRaw {
                    try {
                        // parseData throws on malformed JSON or a missing "info" object, and this
                        // catch turns that into the error state instead of showing content.
                        parseData(it)
                        mLoading?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mLoading?.setErrorTextEx("数据异常")
                        mLoading?.showError()
                    }
                }
                failure {
                    mLoading?.setErrorTextEx(it.msg)
                    mLoading?.showError()
                }
                // A cancelled request is reported with the no-network message rather than a server
                // message.
                cancel {
                    mLoading?.setErrorTextEx(Numb.getContext().getString(R.string.mythic_str_not_network))
                    mLoading?.showError()
                }
            }
    }

    private fun parseData(it: String) {
        // getJSONObject throws when "info" is absent, while each optString below yields an empty
        // string for a missing field.
        val infoObj = JSONObject(it).getJSONObject("info")
        mTitle?.text = infoObj.optString("title")
        val htmlContent = infoObj.optString("content")
        mDes?.text = HtmlFormatter.formatHtml(
            HtmlFormatterBuilder()
                .setHtml(htmlContent)
                .setImageGetter(HtmlHttpImageGetter(mDes, true))
        )
        // "1": already marked helpful, "2": already marked not helpful; lock the buttons either way
        val types = infoObj.optString("types")
        // Any other value, including an empty one, changes nothing here, so the buttons keep
        // whatever state they already had.
        when {
            types == "1" -> {
                mNoHelpful?.visibility = View.GONE
                mNoHelpful?.isClickable = false
                mHelpful?.isClickable = false
                mHelpful?.isSelected = true
                mZone?.visibility = View.GONE
            }

            types == "2" -> {
                mHelpful?.visibility = View.GONE
                mNoHelpful?.isClickable = false
                mHelpful?.isClickable = false
                mNoHelpful?.isSelected = true
                mZone?.visibility = View.GONE
            }
        }
    }

    private fun submit(types: String) {
        post("/serviceQuestionInfoOperate").addParam("question_id", questionId)
            .addParam("types", types)
            .asyncJsonString(_mActivity, true) {
                successRaw {
                    // Re-fetching instead of updating the views directly lets the server's
                    // returned "types" decide which button is locked and selected.
                    getInfo()
                }
                failure {
                    ToastView.toastInfo(_mActivity, it.msg)
                }
                cancel {
                    ToastView.toastInfo(_mActivity, Numb.getContext().getString(R.string.mythic_str_not_network))
                }
            }
    }
}
