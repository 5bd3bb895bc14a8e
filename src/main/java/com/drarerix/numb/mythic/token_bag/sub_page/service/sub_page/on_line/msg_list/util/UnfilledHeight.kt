/*
 * Single callback through which a new unfilled height is passed.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.util

interface UnfilledHeight {
    fun setUnfilledHeight(newUnfilledHeight: Int)
}
