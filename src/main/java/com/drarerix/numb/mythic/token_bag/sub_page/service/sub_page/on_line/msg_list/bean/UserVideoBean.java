/*
 * Row type 3, which onCreate picks for the user's own message with contenttype "2".
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean;

/**用户视频*/
public class UserVideoBean extends OnLineMsgBean {

    public static int onItemType() {
        return 3;
    }

    public UserVideoBean() {
        super(onItemType());
    }
}
