/*
 * Reads every video row, including its duration, from MediaStore's external video table and groups
 * the kept ones into a catch-all folder and per-bucket folders, the same way the image reader
 * does. A FunctionVideoBean set through withFunctionBean supplies optional size, type and duration
 * filters and a visibility flag. That flag decides whether matched videos are dropped or are kept
 * but disabled. getAllMediaFile builds the checked catch-all folder, scans, sorts each folder's
 * files and returns the catch-all folder first.
 */
package com.drarerix.numb.mythic.album.media_reader;

import android.database.Cursor;
import android.provider.MediaStore;

import com.drarerix.numb.mythic.R;
import com.drarerix.numb.mythic.album.bean.AlbumFile;
import com.drarerix.numb.mythic.album.bean.AlbumFolder;
import com.drarerix.numb.mythic.album.bean.Filter;
import com.drarerix.numb.mythic.album.bean.FunctionBean;
import com.drarerix.numb.mythic.album.bean.FunctionVideoBean;
import com.drarerix.numb.mythic.album.global.AlbumAppGlobals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoMediaReader implements AlbumMediaReader{

    /**
     * Column order here fixes the indices used in scanMediaFile; DURATION is the eighth entry and
     * is read at index 7.
     */
    private static final String[] VIDEOS = new String[]{
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,// 文件夹名字
            MediaStore.Video.Media.MIME_TYPE,// 数据类型
            MediaStore.Video.Media.DATE_ADDED, // 添加时间
            MediaStore.Video.VideoColumns.LATITUDE, // 纬度
            MediaStore.Video.VideoColumns.LONGITUDE, // 经度
            MediaStore.Video.VideoColumns.SIZE, // 文件大小
            MediaStore.Video.VideoColumns.DURATION, // 时长
    };

    /**
     * Stays null until withFunctionBean is called; while it is null, every video is kept and none
     * is disabled.
     */
    private FunctionVideoBean mVideoBean;

    @Override
    public AlbumMediaReader withFunctionBean(FunctionBean functionBean) {
        // The cast throws ClassCastException for any bean that is not a FunctionVideoBean; a null
        // bean passes through and leaves filtering off.
        this.mVideoBean = (FunctionVideoBean) functionBean;
        return this;
    }

    @Override
    public List<AlbumFolder> getAllMediaFile() {
        Map<String, AlbumFolder> albumFolderMaps = new HashMap<>();

        AlbumFolder allMediaFile = new AlbumFolder();
        allMediaFile.setChecked(true);
        allMediaFile.setName(AlbumAppGlobals.getContext().getString(R.string.mythic_album_all_videos));

        scanMediaFile(albumFolderMaps,allMediaFile);

        List<AlbumFolder> albumFolders = new ArrayList<>();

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
    public void scanMediaFile(Map<String, AlbumFolder> folderMaps, AlbumFolder allMediaFile) {
        Cursor cursor = AlbumAppGlobals.getContext().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                VIDEOS,
                null,
                null,
                null
        );

        // A null cursor leaves the map and the catch-all folder untouched.
        if (cursor == null) return;

        // 列下标与 VIDEOS 中的顺序一致
        while (cursor.moveToNext()) {
            String imgPath = cursor.getString(0);
            String dirName = cursor.getString(1);
            String mimeType = cursor.getString(2);
            long addDate = cursor.getLong(3);
            float latitude = cursor.getFloat(4);
            float longitude = cursor.getFloat(5);
            long size = cursor.getLong(6);
            long duration = cursor.getLong(7);

            AlbumFile albumFile = new AlbumFile();
            // Videos carry media type 2; the image reader uses 1.
            albumFile.setMediaType(2);
            albumFile.setPath(imgPath);
            albumFile.setBucketName(dirName);
            albumFile.setMimeType(mimeType);
            albumFile.setAddDate(addDate);
            albumFile.setLatitude(latitude);
            albumFile.setLongitude(longitude);
            albumFile.setSize(size);
            albumFile.setDuration(duration);

            // 命中过滤器的视频被禁用；不显示被过滤项时直接跳过
            boolean filter = false;
            // All three filters are checked even after one of them returns true, so every matching
            // filter still disables the file. filter ends true only when some filter returned true
            // and visibility is false. Example: visibility false, the size filter returns true and
            // the type filter returns false, so filter is true and the video is skipped. With the
            // same filters and visibility true, filter stays false and the video is added but
            // disabled.
            if (mVideoBean != null) {
                Filter<Long> sizeFilter = mVideoBean.getVideoSizeFilter();
                boolean visibility = mVideoBean.getFilterVisibility();
                if (sizeFilter != null && sizeFilter.filter(size)) {
                    filter = !visibility;
                    albumFile.setDisable(true);
                }

                Filter<String> typeFilter = mVideoBean.getVideoTypeFilter();
                if (typeFilter != null && typeFilter.filter(mimeType)) {
                    // A true from the size check is never reset here; with visibility true the
                    // current value is kept.
                    filter = !visibility ? true : filter;
                    albumFile.setDisable(true);
                }

                Filter<Long> durationFilter = mVideoBean.getVideoDurationFilter();
                if (durationFilter != null && durationFilter.filter(duration)) {
                    if (!visibility) {
                        filter = true;
                    }
                    albumFile.setDisable(true);
                }
            }

            // Only kept videos reach the folders, so a skipped video appears in neither the
            // catch-all folder nor its bucket folder.
            if (!filter) {
                allMediaFile.addAlbumFile(albumFile);

                AlbumFolder albumFolder = folderMaps.get(dirName);

                if (albumFolder != null) {
                    albumFolder.addAlbumFile(albumFile);
                    continue;
                }

                albumFolder = new AlbumFolder();
                albumFolder.setName(dirName);
                albumFolder.addAlbumFile(albumFile);
                folderMaps.put(dirName, albumFolder);
            }
        }

        cursor.close();
    }
}
