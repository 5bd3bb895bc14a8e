/*
 * Image source whose constructor builds a FunctionImageBean with the camera flag; its setters
 * write to that bean and return this for chaining.
 */
package com.drarerix.numb.mythic.album.impl;

import androidx.fragment.app.FragmentManager;

import com.drarerix.numb.mythic.album.bean.FunctionImageBean;

/**
 * 单图选择
 */
public class SingleImageAlbum extends AnAlbumSource<FunctionImageBean> {

    public SingleImageAlbum(boolean withCamera) {
        super();
        functionBean = new FunctionImageBean();
        functionBean.setUseCamera(withCamera);
    }

    @Override
    public void execute(FragmentManager manager) {

    }

    /**
     * 最多可选图片数量
     */
    public SingleImageAlbum setMaxSelectCount(int selectCount) {
        functionBean.setSelectCount(selectCount);
        return this;
    }

    /**
     * Same effect as useCamera, but returns this so it can sit inside a chain.
     */
    public SingleImageAlbum useCamera2() {
        super.useCamera();
        return this;
    }
}
