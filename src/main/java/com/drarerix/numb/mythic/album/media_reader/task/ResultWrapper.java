/*
 * Holds the folders that a media scan produces; callers fill the single list through the reference
 * the getter returns.
 */
package com.drarerix.numb.mythic.album.media_reader.task;

import com.drarerix.numb.mythic.album.bean.AlbumFolder;

import java.util.ArrayList;
import java.util.List;

class ResultWrapper {
    private final List<AlbumFolder> mAlbumFolders = new ArrayList<>();


    public List<AlbumFolder> getAlbumFolders() {
        return mAlbumFolders;
    }
}
