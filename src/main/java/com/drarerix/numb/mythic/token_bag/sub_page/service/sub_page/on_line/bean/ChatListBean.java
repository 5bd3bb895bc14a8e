/*
 * Holds one chat message as Gson fills it from JSON, plus an int uiPos. The methods read the
 * string fields: chatIdNum turns the id into a number, isOnUserId compares the sender with
 * AuthInfo's current user id, and isUnRead works with the two setters to track the read mark.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.bean;

import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo;
import com.google.gson.annotations.SerializedName;

/**
 * 一条聊天消息；contenttype "0" 文字，"1" 图片，"2" 视频，"3" 问题卡片，"4" 表情
 */
public class ChatListBean {

    @SerializedName("chat_id")
    public String chatId;
    @SerializedName("work_id")
    public String workId;
    @SerializedName("userid")
    public String userid;
    @SerializedName("contenttype")
    public String contentType;
    /**文字、图片地址或视频封面*/
    @SerializedName("content")
    public String content = "";
    @SerializedName("video")
    public String video;
    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;
    @SerializedName("question_id")
    public String questionId;
    @SerializedName("nickname")
    public String serviceNick;
    @SerializedName("avatarImages")
    public String avatarImages;
    @SerializedName("date")
    public String dateStr;
    /**"1" 客服已读*/
    @SerializedName("isread")
    public String isRead;
    /**已读状态文字*/
    @SerializedName("readContent")
    public String isReadContent;

    public int uiPos;

    public long chatIdNum() {
        try {
            // A null or non-numeric chat_id gives 0 instead of an exception.
            return Long.parseLong(chatId);
        } catch (Exception e) {
            return 0L;
        }
    }

    /**当前用户发出的消息*/
    public boolean isOnUserId() {
        // A null sender is never the current user.
        return userid != null && userid.equals(AuthInfo.getUserid());
    }

    public boolean isUnRead() {
        // Any value but "1", null included, counts as unread.
        return !"1".equals(isRead);
    }

    public void setRead(String read) {
        this.isRead = read;
    }

    public void setReadContent(String readContent) {
        this.isReadContent = readContent;
    }
}
