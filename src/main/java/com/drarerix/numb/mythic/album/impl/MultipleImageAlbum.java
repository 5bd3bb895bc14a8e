/*
 * Image source that inherits SingleImageAlbum's setters and installs its own FunctionImageBean
 * carrying the camera flag.
 */
package com.drarerix.numb.mythic.album.impl;

import com.drarerix.numb.mythic.album.bean.FunctionImageBean;

/**
 * 多图选择
 */
public class MultipleImageAlbum extends SingleImageAlbum {

    public MultipleImageAlbum(boolean withCamera) {
        super(withCamera);
        functionBean = new FunctionImageBean();
        functionBean.setUseCamera(withCamera);
    }

}
