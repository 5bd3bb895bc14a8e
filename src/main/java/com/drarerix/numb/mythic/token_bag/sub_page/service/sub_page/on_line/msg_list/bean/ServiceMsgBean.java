/*
 * Row type 4, which onCreate picks for others' messages with contenttype "0" or null.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean;

/**客服文字*/
public class ServiceMsgBean extends OnLineMsgBean {

    public static int onItemType() {
        return 4;
    }

    public ServiceMsgBean() {
        super(onItemType());
    }
}
