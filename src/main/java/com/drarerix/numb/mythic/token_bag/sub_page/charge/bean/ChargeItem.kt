package com.drarerix.numb.mythic.token_bag.sub_page.charge.bean

import java.math.BigDecimal

/**
 * An amount of an account type. A custom item (isCus) takes an amount typed by the user.
 */
class ChargeItem {
    var id: String? = null
    var name: String? = null
    /** Price in the account currency; for a custom item, its label. */
    var money: Any = ""
    /** Price in USD. */
    var usd_money: String? = null
    var isCus: Boolean = false

    /** Count of this item, 0 when not selected, at most MAX_GOODS_NUM. */
    var goods_num: Int = 0
        set(value) {
            field = value.coerceIn(0, MAX_GOODS_NUM)
        }

    var goodsNum: String
        get() = goodsNumText()
        set(value) {
            goods_num = value.trim().toIntOrNull() ?: 0
        }

    @Transient
    var ui_pos: Int = -1

    @Transient
    var parent: ChargeBeanAccountType? = null

    @Transient
    var mCusMoney: String = ""

    @Transient
    var mCusMoneyRate: String = ""

    @Transient
    var mCusMoneyUnit: String = ""

    fun isCusMoneyZero(): Boolean {
        val v = mCusMoney.toBigDecimalOrNull() ?: return true
        return v.compareTo(BigDecimal.ZERO) == 0
    }

    fun onMoney(): String? {
        if (isCus) return mCusMoney
        return "${money} ${parent?.currency ?: ""}".trim()
    }

    fun goodsNumText(): String = goods_num.toString()

    fun payId(): String = id ?: ""

    companion object {
        const val MAX_GOODS_NUM = 1000000
    }
}
