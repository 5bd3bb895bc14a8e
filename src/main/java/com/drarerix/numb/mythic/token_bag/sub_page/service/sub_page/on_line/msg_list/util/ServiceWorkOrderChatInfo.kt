/*
 * Tells the caller whether loading the work order info succeeded or failed.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.util

interface ServiceWorkOrderChatInfo {
    fun onSuccess()
    fun onError(msg: String)
}
