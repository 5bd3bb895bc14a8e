/*
 * Keeps a per-user history of picked search results as a row of tappable chips above the question
 * list. The constructor inflates the layout, loads saved history from Staged under a key that
 * holds the user id, and hides the content when there is none. addTag puts new entries first and
 * skips duplicates by their toString value, and the clear button wipes storage, adapter and set
 * together. History is written back as JSON only when the view is detached from its window.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.issue

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.blankj.utilcode.util.GsonUtils
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.issue.bean.IssueSearchBean
import com.drarerix.numb.mythic.wouns.cus_views.xview.XFlowLayout
import com.drarerix.numb.mythic.wouns.cus_views.xview.adapter.CommAdapter
import com.drarerix.numb.mythic.wouns.cus_views.xview.adapter.XQuickViewHolder
import com.drarerix.numb.mythic.wouns.staged.Staged
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo

import ikidou.reflect.TypeBuilder

class IssueFragmentListHeaderView : LinearLayout, View.OnClickListener {

    /**
     * Set by the owner; receives the bean bound to the tapped chip, which may be null.
     */
    var onItemClick: ((IssueSearchBean?) -> Unit)? = null

    companion object {
        private const val TAG = "IssueFragmentListHeader"
    }

    private val mContent: View
    private val mRecyclerView: XFlowLayout
    private val mAdapter: CommAdapter<IssueSearchBean>
    /**
     * Holds the toString of each shown entry, for duplicate checks; it is filled and cleared
     * together with the adapter.
     */
    private val hashSet = HashSet<String>()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        inflate(context, R.layout.mythic_issue_fragment_list_header_view, this)
        mContent = findViewById(R.id.mContent)
        mRecyclerView = findViewById(R.id.mRecyclerView)
        mAdapter = object :
            CommAdapter<IssueSearchBean>(
                context,
                R.layout.mythic_issue_fragment_list_header_view_item
            ) {
            override fun convert(holder: XQuickViewHolder?, item: IssueSearchBean?, position: Int) {
                holder
                    ?.setText(R.id.mTextView, item?.title)
                    ?.setOnClickListener {
                        onItemClick?.invoke(item)
                    }
            }
        }
        mRecyclerView.adapter = mAdapter
        // Any error while loading is printed and does not stop construction; the emptiness check
        // that follows still runs.
        try {
            getFromHistory()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (mAdapter.data.size <= 0) {
            mContent.visibility = GONE
        }
        intArrayOf(
            R.id.mClear,
        ).forEach {
            findViewById<View>(it).setOnClickListener(this)
        }
    }

    private fun getFromHistory() {
        // Gson needs the full generic type to parse the stored string, so TypeBuilder builds
        // List<IssueSearchBean>.
        val list = GsonUtils.fromJson<List<IssueSearchBean>?>(
            Staged.get().getAsString(saveTag()),
            TypeBuilder.newInstance(MutableList::class.java)
                .beginSubType(IssueSearchBean::class.java)
                .endSubType()
                .build()
        )
        mAdapter.replaceAll(list)
        // Seeds the set from the stored list, so addTag will not repeat entries that were already
        // saved.
        list!!.forEach {
            hashSet.add(it.toString())
        }
    }

    private fun onSave() {
        // Serializes the whole adapter list, replacing the stored value.
        Staged.get().put(saveTag(), GsonUtils.toJson(mAdapter.data))
    }

    private fun saveTag(): String {
        // Including the user id keeps each account's history apart.
        return "IssueFragmentListHeader-${AuthInfo.getUserid()}"
    }

    fun addTag(mBean: IssueSearchBean?) {
        mBean ?: return
        // HashSet.add returns false for a repeat, so picking the same question twice keeps one
        // chip in its first position.
        if (hashSet.add(mBean.toString())) {
            // When entries already exist, the new one goes in front, so the newest pick shows
            // first.
            if (mAdapter.data.size > 0) {
                mAdapter.addFirst(mBean)
            } else {
                mAdapter.add(mBean)
            }
            mContent.visibility = VISIBLE
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // 清空
            R.id.mClear -> {
                // Storage, adapter and set are cleared together, so duplicate checks start fresh.
                Staged.get().put(saveTag(), "")
                mAdapter.clear()
                hashSet.clear()
                mContent.visibility = GONE
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Detaching is the only point where the history is saved.
        onSave()
    }


}
