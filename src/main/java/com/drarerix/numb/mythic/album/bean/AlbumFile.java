/*
 * Holds one picked media item's data for the album screens, together with the user's selection
 * flag and the path of an edited copy. Two instances are equal, and hash alike, when their paths
 * match, whatever their other fields hold. Their natural order puts the most recently added file
 * first. isFormLocal sorts paths into local files and web addresses by their scheme prefix.
 */
package com.drarerix.numb.mythic.album.bean;

import java.io.Serializable;
import java.util.Objects;

/**
 * 一个媒体文件；mediaType 1 图片，2 视频。以 path 判等，按添加时间新的在前排序
 */
public class AlbumFile implements Serializable, Comparable<AlbumFile> {

    private int mediaType;
    private String path;
    private String bucketName;
    private String mimeType;
    private long addDate;
    private float latitude;
    private float longitude;
    private long size;
    private long duration;
    private boolean disable;
    private boolean checked;
    private String editorPath;

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**编辑后的文件，未编辑为 null*/
    public String getEditorPath() {
        return editorPath;
    }

    /**本机文件（非网络地址）*/
    public boolean isFormLocal() {
        return path == null || !(path.startsWith("http://") || path.startsWith("https://"));
    }

    @Override
    public int compareTo(AlbumFile o) {
        // The arguments are swapped to give newest first: for addDate 200 against 100,
        // Long.compare(100, 200) is negative, so the 200 file sorts ahead. Long.compare also
        // avoids the overflow that subtracting the two longs could cause.
        return Long.compare(o.addDate, addDate);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AlbumFile)) return false;
        // Only path takes part, so a null path equals another null path. Because compareTo uses
        // addDate instead, two files with different paths but the same addDate compare as 0.
        return Objects.equals(path, ((AlbumFile) o).path);
    }

    @Override
    public int hashCode() {
        // Must stay on the same field as equals. A null path hashes to 0.
        return Objects.hashCode(path);
    }
}
