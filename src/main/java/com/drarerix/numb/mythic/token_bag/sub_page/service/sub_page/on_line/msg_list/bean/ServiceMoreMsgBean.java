/*
 * Row type 5, which onCreate picks for a message from others with contenttype "3".
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean;

/**客服问题卡片*/
public class ServiceMoreMsgBean extends OnLineMsgBean {

    public static int onItemType() {
        return 5;
    }

    public ServiceMoreMsgBean() {
        super(onItemType());
    }
}
