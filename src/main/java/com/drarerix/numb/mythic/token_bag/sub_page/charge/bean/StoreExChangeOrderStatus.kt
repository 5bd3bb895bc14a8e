package com.drarerix.numb.mythic.token_bag.sub_page.charge.bean

/**
 * Status cell of the top-up history table: its code (0 waiting, 1 done, 2 refused) and text.
 */
class StoreExChangeOrderStatus(val code: String, val text: String) {
    override fun toString(): String = text
}
