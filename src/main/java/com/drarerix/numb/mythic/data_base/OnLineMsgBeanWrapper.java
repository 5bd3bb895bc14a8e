/*
 * A LitePal-persisted record that pairs a lookup key with a string payload. Gson maps the two JSON
 * names onto the fields, and the setters return this so a record can be built and saved in one
 * chained expression.
 */
package com.drarerix.numb.mythic.data_base;

import com.example.litepal.annotation.Column;
import com.example.litepal.crud.LitePalSupport;
import com.google.gson.annotations.SerializedName;

public class OnLineMsgBeanWrapper extends LitePalSupport {

    /**
     * The column is indexed and unique, so the table holds at most one row per key.
     */
    @SerializedName("indexId")
    @Column(index = true,unique = true)
    private String indexId= "";

    @SerializedName("mData")
    private String mData= "";


    public String getData() {
        return mData;
    }

    public String getIndexId() {
        return indexId;
    }

    /**
     * Sets mData; returns this for chaining.
     */
    public OnLineMsgBeanWrapper setData(String data) {
        this.mData = data;
        return this;
    }

    public OnLineMsgBeanWrapper setIndexId(String indexId) {
        this.indexId = indexId;
        return this;
    }
}
