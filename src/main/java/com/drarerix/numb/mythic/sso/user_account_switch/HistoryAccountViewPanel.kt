/*
 * Abstract panel that shows stored accounts in a list and reports taps by position. initView
 * copies onAccountList into mLs, which backs an ArrayAdapter, and each row shows the account's
 * user text and a delete icon. Tapping a row calls onAction, while the delete icon removes the
 * account from the adapter and then calls onItemDeleteAction with the same position. The panel's
 * size comes from mViewWidth and mViewHeight through layoutParams.
 */
package com.drarerix.numb.mythic.sso.user_account_switch

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.AbsViewPanel
import com.drarerix.numb.mythic.wouns.variables.models.AuthUser

abstract class HistoryAccountViewPanel(
    context: Context,
    mParentView: ViewGroup
) : AbsViewPanel(context, mParentView), AdapterView.OnItemClickListener {
    private var mListView: ListView? = null
    private val mLs: MutableList<AuthUser> = ArrayList()
    private var mArrayAdapter: ArrayAdapter<AuthUser>? = null
    var onAction: ((Int) -> Unit)? = null
    var onItemDeleteAction: ((Int) -> Unit)? = null
    /**
     * The default of -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so a panel left unset fills
     * its parent in both directions.
     */
    var mViewWidth = -1
    var mViewHeight = -1
    public override fun getLayoutId(): Int {
        return R.layout.mythic_july_history_account_view_holder
    }

    override fun initView() {
        mListView = mContentView?.findViewById<ListView>(R.id.mListView)
        mLs.addAll(onAccountList())
        mArrayAdapter =
            object : ArrayAdapter<AuthUser>(mContext, R.layout.mythic_july_login_option_item, R.id.login_oi_tv, mLs) {
                override fun getView(
                    position: Int,
                    convertView: View?,
                    parent: ViewGroup
                ): View {
                    val itemView = super.getView(position, convertView, parent)
                    val tv = itemView.findViewById<TextView>(R.id.login_oi_tv)
                    // This overrides the text that super.getView set from toString, and a null
                    // user shows as empty.
                    tv.text = mLs[position].user ?: ""
                    val view = itemView.findViewById<View>(R.id.img_login_delete)
                    // The position is captured when the row is bound; after a remove, the adapter
                    // refreshes and rebinds rows with their new positions.
                    view.setOnClickListener { onDelete(position) }
                    return itemView
                }
            }
        mListView?.adapter = mArrayAdapter
        mListView?.onItemClickListener = this
    }

    private fun onDelete(position: Int) {
        mArrayAdapter?.remove(
            if (mArrayAdapter != null)
                mArrayAdapter!!.getItem(position)
            else
                null
        )
        // This runs after the removal, so for row 2 of 4 the callback gets 2 while that index now
        // holds the former row 3.
        onItemDeleteAction?.invoke(position)
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams = super.layoutParams()
        layoutParams.width = mViewWidth
        layoutParams.height = mViewHeight
        return layoutParams
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        onAction?.invoke(position)
    }

    abstract fun onAccountList(): List<AuthUser>
}
