/*
 * Row type 7, which onCreate picks for a message from others with contenttype "2".
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean;

/**客服视频*/
public class ServiceMsgVideoBean extends OnLineMsgBean {

    public static int onItemType() {
        return 7;
    }

    public ServiceMsgVideoBean() {
        super(onItemType());
    }
}
