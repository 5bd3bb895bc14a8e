/*
 * Lets DataRepository read which messages are shown and push new ones to the screen.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.util

import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.bean.ChatListBean
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean

interface DataRepositoryCallback {
    fun getLastChat(): ChatListBean?
    fun getChatListUnRead(): List<ChatListBean>
    fun getFirstChat(): ChatListBean?
    fun refreshReadList(readList: Map<String, String>)
    /**
     * chatListLooper gets polled newer messages; chatFormer gets older history, possibly empty.
     */
    fun chatListLooper(ls: List<OnLineMsgBean>)
    fun chatFormer(ls: List<OnLineMsgBean>)
    fun chatList(ls: List<OnLineMsgBean>)
}
