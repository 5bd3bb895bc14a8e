/*
 * Row type 1, which onCreate picks for the user's own message with contenttype "0" or null.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean;

/**用户文字*/
public class UserMsgBean extends OnLineMsgBean {

    public static int onItemType() {
        return 1;
    }

    public UserMsgBean() {
        super(onItemType());
    }
}
