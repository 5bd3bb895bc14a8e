/*
 * Turns a server order bean into one table row whose six columns SmartTable maps by ids 0 to 5.
 * create replaces each null field with an empty string, so no cell is null, and joins the status
 * code and name into one StoreExChangeOrderStatus. The annotations leave column names empty, and
 * getColumnTitle reads them from string resources by the same ids, giving an empty string for any
 * other id.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.charge.bean

import com.bin.david.form.annotation.SmartColumn
import com.bin.david.form.annotation.SmartTable
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb

/**
 * A row of the top-up history table.
 */
@SmartTable(name = "")
class StoreExChangeTab(
    @field:SmartColumn(id = 0, name = "") val order: String,
    @field:SmartColumn(id = 1, name = "") val time: String,
    @field:SmartColumn(id = 2, name = "") val account: String,
    @field:SmartColumn(id = 3, name = "") val content: String,
    @field:SmartColumn(id = 4, name = "") val money: String,
    @field:SmartColumn(id = 5, name = "") val status: StoreExChangeOrderStatus,
) {
    companion object {
        /**
         * Indexed by column id, so its order must match the SmartColumn ids.
         */
        private val titles = intArrayOf(
            R.string.mythic_store_ex_change_order,
            R.string.mythic_store_ex_change_time,
            R.string.mythic_store_ex_change_account,
            R.string.mythic_store_ex_change_content,
            R.string.mythic_store_ex_change_money,
            R.string.mythic_store_ex_change_status,
        )

        @JvmStatic
        fun create(bean: StoreExChangeBean): StoreExChangeTab = StoreExChangeTab(
            bean.order_no ?: "",
            bean.create_time ?: "",
            bean.account_name ?: "",
            bean.content ?: "",
            bean.money ?: "",
            StoreExChangeOrderStatus(bean.status ?: "", bean.status_name ?: ""),
        )

        @JvmStatic
        fun getColumnTitle(id: Int): String =
            if (id in titles.indices) Numb.context.getString(titles[id]) else ""
    }
}
