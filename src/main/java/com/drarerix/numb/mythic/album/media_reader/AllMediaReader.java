/*
 * Builds one folder list that mixes images and videos by running an image reader and then a video
 * reader into the same map and the same catch-all folder. Folders that share a bucket name
 * therefore hold both kinds. The video reader gets no function bean, so no video filters apply
 * here.
 */
package com.drarerix.numb.mythic.album.media_reader;

import com.drarerix.numb.mythic.R;
import com.drarerix.numb.mythic.album.bean.AlbumFolder;
import com.drarerix.numb.mythic.album.bean.FunctionBean;
import com.drarerix.numb.mythic.album.global.AlbumAppGlobals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllMediaReader implements AlbumMediaReader {

    @Override
    public AlbumMediaReader withFunctionBean(FunctionBean functionBean) {
        return this;
    }

    @Override
    public List<AlbumFolder> getAllMediaFile() {
        Map<String, AlbumFolder> albumFolderMaps = new HashMap<>();

        AlbumFolder allMediaFile = new AlbumFolder();
        allMediaFile.setChecked(true);
        allMediaFile.setName(AlbumAppGlobals.getContext().getString(R.string.mythic_album_all_images_videos));

        new ImageMediaReader().scanMediaFile(albumFolderMaps,allMediaFile);
        new VideoMediaReader().scanMediaFile(albumFolderMaps,allMediaFile);

        List<AlbumFolder> albumFolders = new ArrayList<>();
        // The catch-all folder is sorted by AlbumFile's natural ordering and placed first; the
        // bucket folders follow in HashMap iteration order, which is unspecified.
        Collections.sort(allMediaFile.getAlbumFiles());
        albumFolders.add(allMediaFile);

        for (Map.Entry<String, AlbumFolder> item : albumFolderMaps.entrySet()) {
            AlbumFolder value = item.getValue();
            Collections.sort(value.getAlbumFiles());
            albumFolders.add(value);
        }

        return albumFolders;
    }

    @Override
    public void scanMediaFile(Map<String, AlbumFolder> folderMaps, AlbumFolder albumFolder) {

    }
}
