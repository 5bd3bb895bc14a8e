/*
 * String constants naming the media kinds a selection can target: image, video or all.
 */
package com.drarerix.numb.mythic.album.constant;

public class AlbumMedia {
    public static final String MEDIA_FOR_IMAGE = "image";
    public static final String MEDIA_FOR_ALL = "all";
    public static final String MEDIA_FOR_VIDEO = "video";
}
