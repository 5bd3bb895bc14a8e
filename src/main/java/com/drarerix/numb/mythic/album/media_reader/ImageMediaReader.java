/*
 * Reads every image row from MediaStore's external images table and groups the results: each image
 * goes into one catch-all folder and into a per-bucket folder keyed by bucket display name.
 * getAllMediaFile creates the catch-all folder, marks it checked, runs the scan, sorts each
 * folder's files and returns the catch-all folder first, then the bucket folders. scanMediaFile
 * can also be called on its own, as AllMediaReader does, to add images to a shared map and folder.
 */
package com.drarerix.numb.mythic.album.media_reader;

import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import com.drarerix.numb.mythic.R;
import com.drarerix.numb.mythic.album.bean.AlbumFile;
import com.drarerix.numb.mythic.album.bean.AlbumFolder;
import com.drarerix.numb.mythic.album.bean.FunctionBean;
import com.drarerix.numb.mythic.album.global.AlbumAppGlobals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageMediaReader implements AlbumMediaReader {

    private static final String TAG = "ImageMediaReader";

    /**
     * Projection for the query; scanMediaFile reads columns by position, so reordering or
     * inserting entries here means changing the getString, getLong and getFloat indices as well.
     */
    private static final String[] IMAGES = new String[]{
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,// 文件夹名字
            MediaStore.Images.Media.MIME_TYPE,// 数据类型
            MediaStore.Images.Media.DATE_ADDED, // 添加时间
            MediaStore.Images.ImageColumns.LATITUDE, // 纬度
            MediaStore.Images.ImageColumns.LONGITUDE, // 经度
            MediaStore.Images.ImageColumns.SIZE, // 文件大小
    };

    @Override
    public AlbumMediaReader withFunctionBean(FunctionBean functionBean) {
        return this;
    }

    @Override
    public List<AlbumFolder> getAllMediaFile() {
        Map<String, AlbumFolder> albumFolderMaps = new HashMap<>();

        AlbumFolder allMediaFile = new AlbumFolder();
        allMediaFile.setChecked(true);
        allMediaFile.setName(AlbumAppGlobals.getContext().getString(R.string.mythic_album_all_images));
        scanMediaFile(albumFolderMaps, allMediaFile);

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
        // Null selection, arguments and sort order return every row in the provider's default
        // order; sorting happens later, in getAllMediaFile.
        Cursor cursor = AlbumAppGlobals.getContext().getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGES, null, null, null);

        // A null cursor ends the scan and leaves the map and the catch-all folder unchanged.
        if (cursor == null) {
            Log.d(TAG, "scanMediaFile: cursor == null" + (cursor == null));
            return;
        }

        // 列下标与 IMAGES 中的顺序一致
        while (cursor.moveToNext()) {
            String imgPath = cursor.getString(0);
            String dirName = cursor.getString(1);
            String mimeType = cursor.getString(2);
            long addDate = cursor.getLong(3);
            float latitude = cursor.getFloat(4);
            float longitude = cursor.getFloat(5);
            long size = cursor.getLong(6);

            AlbumFile albumFile = new AlbumFile();
            // Images are tagged with media type 1; the video reader uses 2.
            albumFile.setMediaType(1);
            albumFile.setPath(imgPath);
            albumFile.setBucketName(dirName);
            albumFile.setMimeType(mimeType);
            albumFile.setAddDate(addDate);
            albumFile.setLatitude(latitude);
            albumFile.setLongitude(longitude);
            albumFile.setSize(size);

            allMediaFile.addAlbumFile(albumFile);

            // Example: two images in bucket Camera create a folder on the first row and reuse it
            // on the second, so that folder and the catch-all folder both end up with two files. A
            // null bucket name is a legal HashMap key, so all such images share one folder.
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

        cursor.close();
    }
}
