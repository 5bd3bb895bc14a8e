/*
 * Row type 8, which onCreate picks for a message from others with contenttype "4".
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean;

/**客服表情*/
public class ServiceMsgEmjBean extends OnLineMsgBean {

    public static int onItemType() {
        return 8;
    }

    public ServiceMsgEmjBean() {
        super(onItemType());
    }
}
