/*
 * A header view for a charge list that shows a horizontal row of account types and, for the
 * selected type, its receiving name, account, remark and the amounts from its first selected
 * charge item. The selected index is stored in the bean returned by mChargeBeanSupplier, not in
 * this view, so the supplier must be set before upData is called, and every lookup reads the index
 * again. upData picks the default type, fills the adapter and refreshes the texts. Tapping a row
 * moves the selection, rebinds the list, fires mCallback and refreshes the texts. addItem,
 * removeItem and containItem all act on the selected account type; with none selected the first
 * two do nothing and containItem returns false.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.charge.viewholder

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ClipboardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.token_bag.sub_page.charge.bean.ChargeBean
import com.drarerix.numb.mythic.token_bag.sub_page.charge.bean.ChargeBeanAccountType
import com.drarerix.numb.mythic.token_bag.sub_page.charge.bean.ChargeItem
import com.drarerix.numb.mythic.wouns.cus_views.xview.LineLayout
import com.drarerix.numb.mythic.wouns.list.ls.NBaseQuickAdapter
import com.drarerix.numb.mythic.wouns.list.ls.NBaseViewHolder
import com.drarerix.numb.mythic.wouns.utils.ToastView

class ChargeFragmentHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LineLayout(context, attrs, defStyle), OnItemClickListener {
    private val receiving: TextView
    private val account: TextView
    private val remark: TextView
    private val money: TextView
    private val to_money: TextView
    private val accountTypeList: RecyclerView
    var mCallback: (() -> Unit)?=null
    /**
     * The selection state comes from this supplier. While it is null or returns null, the selected
     * index reads as -1, so nothing is shown or selected.
     */
    var mChargeBeanSupplier: (() -> ChargeBean?)?=null
    private var mAccountTypeAdapter: NBaseQuickAdapter<ChargeBeanAccountType>?=null
    init {
        inflate(context, R.layout.mythic_charge_fragment_list_header, this)
        receiving = findViewById(R.id.receiving)
        account = findViewById(R.id.account)
        remark = findViewById(R.id.remark)
        money = findViewById(R.id.money)
        to_money = findViewById(R.id.to_money)
        accountTypeList = findViewById(R.id.accountTypeList)
        accountTypeList.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        accountTypeList?.setHasFixedSize(true)
        mAccountTypeAdapter = object : NBaseQuickAdapter<ChargeBeanAccountType>(R.layout.mythic_charge_fragment_money_type){
            override fun convert(holder: NBaseViewHolder, item: ChargeBeanAccountType?) {
                super.convert(holder, item)
                // The highlight compares the row's layout position with the stored index, so a
                // row's highlight only changes when the row is bound again.
                holder?.setText(R.id.mAccountTv, item?.name)
                    ?.setViewSelect(R.id.mAccountTv, accountTypeListIndexOfSelected() == holder.layoutPosition)
            }
        }
        accountTypeList?.adapter = mAccountTypeAdapter
        mAccountTypeAdapter?.setOnItemClickListener(this)
        findViewById<View>(R.id.gift_bag_charge_copy)?.setOnClickListener { onCopy() }
    }

    private fun onCopy(){
        // With no selected type, nothing is copied and no toast appears.
        val mAccountTypeSelectedItem: ChargeBeanAccountType = accountTypeSelectedItem() ?: return
        ClipboardUtils.copyText(mAccountTypeSelectedItem.account)
        ToastView.toastInfo(Numb.context, Numb.context.getString(R.string.mythic_july_copy))
    }

    private fun refreshTv(){
        // Without a selection the texts keep whatever they last showed.
        if (accountTypeListIndexOfSelected() < 0){
            return
        }
        val accountTypeSelectedItem: ChargeBeanAccountType? = accountTypeSelectedItem()
        receiving.text = accountTypeSelectedItem?.receiving
        account.text = accountTypeSelectedItem?.account
        remark.text = accountTypeSelectedItem?.remark
        
        var chargeItem: ChargeItem? = null
        // Only the first selected charge item decides the amounts shown. A null or empty list
        // leaves chargeItem null, which clears the money text.
        accountTypeSelectedItem?.chargeItemSelectedList?.let { chargeItem = it.firstOrNull() }
        upDataMoney(chargeItem)
    }
    
    fun accountTypeListIndexOfSelected(): Int{
        // Falls back to -1 when the supplier, the bean, its info or the stored index is null.
        return mChargeBeanSupplier?.invoke()?.info?.accountTypeListIndexOfSelected?: -1
    }
    
    fun accountTypeSelectedItem(): ChargeBeanAccountType?{
        val index = accountTypeListIndexOfSelected()
        if (index < 0){
            return null
        }
        // The index comes from the bean but the item comes from the adapter, so both must hold the
        // same list, as upData arranges.
        return mAccountTypeAdapter?.getItem(index)
    }

    fun addItem(item: ChargeItem?){
        accountTypeSelectedItem()?.addItem(item)
    }
    
    fun containItem(item: ChargeItem?): Boolean{
        return accountTypeSelectedItem()?.containsItem(item)?: false
    }
    
    /**
     * 是否有额外充值
     */
    fun isHaveAddCus(): Boolean{
        return accountTypeSelectedItem()?.isHaveCus()?: false
    }
    
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The selected index lives in the bean from mChargeBeanSupplier, not in this view, so every
        // holder of that bean sees the change. Notifying the whole list makes every row rebind its
        // highlight before the texts refresh.
        mChargeBeanSupplier?.invoke()?.info?.accountTypeListIndexOfSelected = position
        mAccountTypeAdapter?.notifyDataSetChanged()
        mCallback?.invoke()
        refreshTv()
    }

    fun removeItem(item: ChargeItem?){
        accountTypeSelectedItem()?.remove(item)
    }

    fun upData(){
        val bean = mChargeBeanSupplier?.invoke()
        // the last account type flagged as default becomes the selected one
        bean?.info?.accountTypeList?.forEachIndexed { index, accountType ->
            if (accountType.isDefault == "1"){
                bean.info?.accountTypeListIndexOfSelected = index
            }
        }
        // The adapter is filled only when an index is known, so with no default and no earlier
        // selection the list stays unchanged.
        if (accountTypeListIndexOfSelected() >= 0) {
            mAccountTypeAdapter?.setList(bean?.info?.accountTypeList)
        }
        // The refresh and the callback run even when the list was not set.
        refreshTv()
        mCallback?.invoke()
    }

    fun upDataMoney(item: ChargeItem?){
        if (item == null){
            // Only money is cleared here; to_money keeps its old text.
            money.text = ""
            return
        }
        val type = accountTypeSelectedItem()
        // Links the item to the current type before the amounts are read from that type.
        item.parent = type
        // If toMoney throws after money is set, money shows the new value while to_money keeps its
        // old one. The exception is only printed.
        try {
            val account = type?.toAccountNum()
            money.text = account
            to_money.text = type?.toMoney()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
