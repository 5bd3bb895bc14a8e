/*
 * Fixes the media type to the image constant for image-selection settings.
 */
package com.drarerix.numb.mythic.album.bean;

import com.drarerix.numb.mythic.album.constant.AlbumMedia;

public class FunctionImageBean extends FunctionBean {

    public FunctionImageBean() {
        MediaType = AlbumMedia.MEDIA_FOR_IMAGE;
    }
}
