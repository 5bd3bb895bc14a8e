/*
 * Delivers the album folders found by a media scan to the caller.
 */
package com.drarerix.numb.mythic.album.media_reader.task;

import com.drarerix.numb.mythic.album.bean.AlbumFolder;

import java.util.Collection;

public interface Callback {
    void onScanCallback(Collection<AlbumFolder> albumFolders);
}
