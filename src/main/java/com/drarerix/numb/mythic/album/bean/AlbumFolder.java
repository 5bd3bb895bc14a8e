/*
 * Groups album files under one bucket name and carries a selection flag for that bucket.
 * getAlbumFiles hands out the live backing list, so a caller's changes land directly in the
 * folder. addAlbumFile appends without checking for duplicates.
 */
package com.drarerix.numb.mythic.album.bean;

import java.util.ArrayList;

/**
 * 一个文件夹（bucket）及其中的媒体文件
 */
public class AlbumFolder {

    private String name;
    private boolean checked;
    private final ArrayList<AlbumFile> mAlbumFiles = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public ArrayList<AlbumFile> getAlbumFiles() {
        return mAlbumFiles;
    }

    public void addAlbumFile(AlbumFile albumFile) {
        mAlbumFiles.add(albumFile);
    }
}
