/*
 * Shows a full-screen list of questions matching a search string, fetched from the server when the
 * view is initialized. Callers chain setSearchText and setItemClickListener before initView runs,
 * because getSearch reads mSearchText at that moment. A tapped row hands its IssueSearchBean to
 * the listener, and a tap on mZone hands null. Both cases then call removeFromParent. The panel
 * also removes itself when the request fails, is cancelled, or returns no items.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.issue

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import com.example.game.network.callback.cancel
import com.example.game.network.callback.failure
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.issue.bean.IssueSearchBean
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.issue.bean.IssueSearchListBean
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.AbsViewPanel
import com.drarerix.numb.mythic.wouns.cus_views.statelayout.StateLayout

class IssueSearchPanel(context: Context, mParentView: ViewGroup) : AbsViewPanel(context, mParentView), AdapterView.OnItemClickListener, View.OnClickListener {
    companion object {
        private const val TAG = "IssueSearchPanel"
    }

    private var mSearchText = ""
    private var mListView: ListView? = null
    private var mLoading: StateLayout? = null
    private var mAdapter: ArrayAdapter<IssueSearchBean>? = null
    /**
     * Receives the chosen row's bean, or null when the mZone area is tapped.
     */
    private var mItemClickListener: ((IssueSearchBean?) -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.mythic_issue_search_pop

    override fun initView() {
        mContentView?.parent?.requestDisallowInterceptTouchEvent(true)

        mLoading = mContentView?.findViewById(R.id.mLoading)
        mListView = mContentView?.findViewById(R.id.mListView)
        mLoading?.setNoBackground(true)

        // ArrayAdapter writes each item's toString() into R.id.mIconText. IssueSearchBean
        // overrides toString() to return its title.
        mAdapter = ArrayAdapter<IssueSearchBean>(mContext, R.layout.mythic_issue_search_pop_list_item, R.id.mIconText)
        mListView?.adapter = mAdapter
        mListView?.onItemClickListener = this
        mContentView?.findViewById<View>(R.id.mZone)?.setOnClickListener(this)

        // The request is sent here, so a search text set after initView does not reach the server.
        getSearch()
    }

    private fun getSearch() {
        // The loading state stays until a non-empty list switches it to content. Every other
        // outcome removes the panel instead.
        mLoading?.showLoading()
        "/serviceQuestionSearch".post()
            .addParam("search", mSearchText)
            .asyncObj(clazz = ModulesClazz(IssueSearchListBean::class.java)) { resultCall ->
                // An empty raw body means there is nothing to show
                resultCall.successRaw {
                    Log.d(TAG, "getSearch: " + it.isEmpty())
                    if (it.isEmpty()) {
                        removeFromParent()
                    }
                }
                // A null or empty list is handled like an empty body. Otherwise the items are
                // appended, so a list of three beans gives three rows titled by their title field.
                resultCall.success<IssueSearchListBean> { response ->
                    val list = response.list
                    if (list.isNullOrEmpty()) {
                        removeFromParent()
                    } else {
                        mLoading?.showContent()
                        mAdapter?.addAll(list)
                    }
                }
                resultCall.failure {
                    removeFromParent()
                }
                resultCall.cancel {
                    removeFromParent()
                }
            }
    }

    /**
     * Keeps the base parameters but makes the panel fill its parent, anchored to the top.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().also {
            it.gravity = Gravity.TOP
            it.width = FrameLayout.LayoutParams.MATCH_PARENT
            it.height = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // No header views are added in this class, so position indexes the adapter directly.
        mItemClickListener?.invoke(mAdapter?.getItem(position))
        removeFromParent()
    }

    /**
     * Returns this so the setters can be chained before the panel is shown.
     */
    fun setItemClickListener(mItemClickListener: ((IssueSearchBean?) -> Unit)?): IssueSearchPanel {
        this.mItemClickListener = mItemClickListener
        return this
    }

    fun setSearchText(mSearchText: String): IssueSearchPanel {
        this.mSearchText = mSearchText
        return this
    }

    override fun onClick(v: View?) {
        // Only mZone is registered with this listener, and it reports null, meaning nothing was
        // chosen.
        if (v?.id == R.id.mZone) {
            mItemClickListener?.invoke(null)
            removeFromParent()
        }
    }
}
