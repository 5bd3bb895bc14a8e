package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.bean

/**发送后返回的消息*/
class ChatAddBean : ChatListBean()
