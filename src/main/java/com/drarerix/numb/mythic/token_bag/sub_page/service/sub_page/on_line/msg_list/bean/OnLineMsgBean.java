/*
 * Chat rows share this base class. Each subclass passes its own item type number to the
 * constructor, and getItemType reports that number through NewMultiItemEntity. onCreate builds the
 * row for a parsed message, and modelList returns one empty row of each of the eight subclasses.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean;

import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.bean.ChatListBean;
import com.drarerix.numb.mythic.wouns.list.multi.NewMultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天列表的一行；itemType 随消息一起缓存，恢复时按它选出子类
 */
public abstract class OnLineMsgBean implements NewMultiItemEntity {

    @SerializedName("itemType")
    protected int itemType;

    @SerializedName("mChatModel")
    public ChatListBean mChatModel;

    protected OnLineMsgBean(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    private OnLineMsgBean withChat(ChatListBean chat) {
        this.mChatModel = chat;
        return this;
    }

    /**
     * 按发送方与 contenttype 选出消息类型；不认识的类型返回 null
     */
    public static OnLineMsgBean onCreate(ChatListBean chat) {
        // A null contenttype counts as "0", text.
        String type = chat.contentType == null ? "0" : chat.contentType;
        OnLineMsgBean bean = null;
        // The user's own messages know only "0" to "2". A "3", a "4" or an unknown code from the
        // user leaves bean null.
        if (chat.isOnUserId()) {
            switch (type) {
                case "0": bean = new UserMsgBean(); break;
                case "1": bean = new UserMsgImgBean(); break;
                case "2": bean = new UserVideoBean(); break;
            }
        } else {
            switch (type) {
                case "0": bean = new ServiceMsgBean(); break;
                case "1": bean = new ServiceMsgImgBean(); break;
                case "2": bean = new ServiceMsgVideoBean(); break;
                case "3": bean = new ServiceMoreMsgBean(); break;
                case "4": bean = new ServiceMsgEmjBean(); break;
            }
        }
        // withChat is private, so only onCreate attaches a message, and modelList rows keep
        // mChatModel null.
        return bean == null ? null : bean.withChat(chat);
    }

    /**
     * 每种消息一个样本
     */
    public static List<OnLineMsgBean> modelList() {
        List<OnLineMsgBean> ls = new ArrayList<>();
        ls.add(new UserMsgBean());
        ls.add(new UserMsgImgBean());
        ls.add(new UserVideoBean());
        ls.add(new ServiceMsgBean());
        ls.add(new ServiceMoreMsgBean());
        ls.add(new ServiceMsgImgBean());
        ls.add(new ServiceMsgVideoBean());
        ls.add(new ServiceMsgEmjBean());
        return ls;
    }

    @Override
    public String toString() {
        // Gives the class name with the chat id, such as ServiceMsgBean{42}, or {null} when no
        // message is attached.
        return getClass().getSimpleName() + "{" + (mChatModel == null ? null : mChatModel.chatId) + "}";
    }
}
