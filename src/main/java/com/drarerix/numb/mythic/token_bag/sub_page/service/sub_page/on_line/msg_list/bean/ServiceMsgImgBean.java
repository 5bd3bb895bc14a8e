/*
 * Row type 6, which onCreate picks for a message from others with contenttype "1".
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean;

/**客服图片*/
public class ServiceMsgImgBean extends OnLineMsgBean {

    public static int onItemType() {
        return 6;
    }

    public ServiceMsgImgBean() {
        super(onItemType());
    }
}
