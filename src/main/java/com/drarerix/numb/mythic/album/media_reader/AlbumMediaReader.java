/*
 * Contract for media readers: take a function bean, scan the device into a folder map plus one
 * catch-all folder, or return the full folder list.
 */
package com.drarerix.numb.mythic.album.media_reader;

import com.drarerix.numb.mythic.album.bean.AlbumFolder;
import com.drarerix.numb.mythic.album.bean.FunctionBean;

import java.util.List;
import java.util.Map;

/**
 * 媒体获取
 */
public interface AlbumMediaReader {

    AlbumMediaReader withFunctionBean(FunctionBean functionBean);

    List<AlbumFolder> getAllMediaFile();

    void scanMediaFile(Map<String, AlbumFolder> folderMaps, AlbumFolder albumFolder);
}
