/*
 * Gson model of a gift response that pairs a list of gift packages with one user block. Each
 * nested class maps its JSON keys to fields through @SerializedName and exposes plain getters and
 * setters. The getters differ in how they handle a missing key: a missing list gives an empty
 * list, a missing VIP flag gives an empty string, missing numbers give zero, and the other strings
 * stay null.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.bag.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PresentPackEntity {

    @SerializedName("gift")
    private List<GiftBagPackage> mGift;
    @SerializedName("user")
    private GiftBagUser mUser;

    /**
     * Never returns null, but a null field yields a fresh list each call, so items added to it are
     * not kept in the entity.
     */
    public List<GiftBagPackage> getGift() {
        return (mGift == null) ? new ArrayList<>() : mGift;
    }

    /**
     * May return null when the response has no "user" key.
     */
    public GiftBagUser getUser() {
        return mUser;
    }

    public void setGift(List<GiftBagPackage> mGift) {
        this.mGift = mGift;
    }

    public void setUser(GiftBagUser mUser) {
        this.mUser = mUser;
    }

    public static class GiftBagPackage {
        @SerializedName("icon")
        private String icon;
        @SerializedName("id")
        private String id;
        @SerializedName("info")
        private String info;
        @SerializedName("name")
        private String name;
        @SerializedName("pack_vip")
        private String packVip;

        public String getIcon() {
            return icon;
        }

        public String getId() {
            return id;
        }

        public String getInfo() {
            return info;
        }

        public String getName() {
            return name;
        }

        /**
         * Replaces a null value with "" and stores it, so later calls and isPackVip see "" instead
         * of null.
         */
        public String getPackVip() {
            if (packVip == null) packVip = "";
            return packVip;
        }

        public boolean isPackVip() {
            // True only for the exact string "1"; "", "0" or "true" all give false.
            return "1".equals(getPackVip());
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setInfo(String info) {
            this.info = info;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPackVip(String packVip) {
            this.packVip = packVip;
        }

    }

    public static class GiftBagUser {
        @SerializedName("yztime")
        private String mTime;
        /**
         * Both int fields default to 0 when their keys are missing from the JSON.
         */
        @SerializedName("vip")
        private int mVip;
        @SerializedName("yz")
        private int mYz;

        public String getTime() {
            return mTime;
        }

        public int getVip() {
            return mVip;
        }

        public int getYz() {
            return mYz;
        }

        public void setTime(String time) {
            this.mTime = time;
        }

        public void setVip(int vip) {
            this.mVip = vip;
        }

        public void setYz(int yz) {
            this.mYz = yz;
        }
    }
}
