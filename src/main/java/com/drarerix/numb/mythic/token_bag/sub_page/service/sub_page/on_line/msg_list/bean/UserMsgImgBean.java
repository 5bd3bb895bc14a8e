/*
 * Row type 2, which onCreate picks for the user's own message with contenttype "1".
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean;

/**用户图片*/
public class UserMsgImgBean extends OnLineMsgBean {

    public static int onItemType() {
        return 2;
    }

    public UserMsgImgBean() {
        super(onItemType());
    }
}
