package com.drarerix.numb.mythic.token_bag.sub_page.charge.bean

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * One account to transfer to, with its amounts and the items the user has selected.
 */
class ChargeBeanAccountType {
    var name: String? = null
    var receiving: String? = null
    var account: String? = null
    var remark: String? = null
    var currency: String? = null
    var transfer_id: String? = null
    var isDefault: String? = null
    var moneyList: List<ChargeItem>? = null

    @Transient
    private var selected: MutableList<ChargeItem>? = null

    val chargeItemSelectedList: List<ChargeItem>?
        get() = selected ?: mutableListOf<ChargeItem>().also { selected = it }

    /** A selected item counts at least once. */
    fun addItem(item: ChargeItem?) {
        item ?: return
        if (item.goods_num < 1) item.goods_num = 1
        val list = selected ?: mutableListOf<ChargeItem>().also { selected = it }
        if (!list.contains(item)) list.add(item)
    }

    fun remove(item: ChargeItem?) {
        selected?.remove(item)
    }

    fun containsItem(item: ChargeItem?): Boolean = selected?.contains(item) ?: false

    fun isHaveCus(): Boolean = cusItem() != null

    /** The selected custom-amount item, if any. */
    fun cusItem(): ChargeItem? = selected?.firstOrNull { it.isCus }

    /** Total of the selection in the account currency. */
    fun toAccountNum(): CharSequence? {
        var total = BigDecimal.ZERO
        selected?.forEach {
            total += if (it.isCus) BigDecimal(it.mCusMoney.ifEmpty { "0" })
            else BigDecimal(it.money.toString()).multiply(BigDecimal(it.goods_num))
        }
        return "${total.stripTrailingZeros().toPlainString()} ${currency ?: ""}".trim()
    }

    /** Total of the selection in USD. */
    fun toMoney(): CharSequence? {
        var total = BigDecimal.ZERO
        selected?.forEach {
            total += if (it.isCus) BigDecimal(it.mCusMoneyRate.ifEmpty { "0" })
            else BigDecimal(it.usd_money ?: "0").multiply(BigDecimal(it.goods_num))
        }
        return "USD ${total.setScale(2, RoundingMode.HALF_UP).toPlainString()}"
    }
}
