/*
 * Scans device media off the main thread with a reader chosen by the bean's media type, and marks
 * the files that were already selected as checked. doInBackground fills a fresh ResultWrapper, and
 * onPostExecute then passes its folders to the callback on the main thread. The callback must be
 * set through setCallback before the task completes, or the result is not delivered.
 */
package com.drarerix.numb.mythic.album.media_reader.task;

import android.os.AsyncTask;

import com.drarerix.numb.mythic.album.bean.AlbumFile;
import com.drarerix.numb.mythic.album.bean.AlbumFolder;
import com.drarerix.numb.mythic.album.bean.FunctionBean;
import com.drarerix.numb.mythic.album.media_reader.AlbumMediaReader;
import com.drarerix.numb.mythic.album.media_reader.AllMediaReader;
import com.drarerix.numb.mythic.album.media_reader.ImageMediaReader;
import com.drarerix.numb.mythic.album.media_reader.VideoMediaReader;

import java.util.List;
import java.util.Set;

public class MediaTask extends AsyncTask<Void, Void, ResultWrapper> {
    private final FunctionBean functionBean;
    /**
     * Optional; when null, onPostExecute drops the scan result.
     */
    private Callback mCallback;

    public MediaTask(FunctionBean functionBean) {
        this.functionBean = functionBean;
    }

    @Override
    protected ResultWrapper doInBackground(Void... voids) {
        ResultWrapper resultWrapper = new ResultWrapper();
        // A null bean, or a media type other than "all", "image" or "video", leaves the reader
        // null and yields an empty folder list.
        if (functionBean != null) {
            AlbumMediaReader albumMediaReader = null;
            switch (functionBean.getMediaType()) {
                case "all":
                    albumMediaReader = new AllMediaReader();
                    break;
                case "image":
                    albumMediaReader = new ImageMediaReader();
                    break;
                case "video":
                    albumMediaReader = new VideoMediaReader();
                    break;
            }
            if (albumMediaReader != null) {
                List<AlbumFolder> allMediaFile = albumMediaReader.getAllMediaFile();
                Set<AlbumFile> checkedFiles = functionBean.getCheckedFiles();
                // Only the first folder's files are compared, so checked marks land on the
                // instances in that folder; each checked file marks every equal entry, so one
                // checked file matching two entries sets both.
                List<AlbumFile> albumFiles = allMediaFile.get(0).getAlbumFiles();
                // Mark files that were already selected as checked
                for (AlbumFile albumFile : checkedFiles) {
                    for (int i = 0; i < albumFiles.size(); i++) {
                        AlbumFile resultAlbumFile = albumFiles.get(i);
                        if (albumFile.equals(resultAlbumFile)) {
                            resultAlbumFile.setChecked(true);
                        }
                    }
                }
                resultWrapper.getAlbumFolders().addAll(allMediaFile);
            }
        }

        return resultWrapper;
    }

    @Override
    protected void onPostExecute(ResultWrapper resultWrapper) {
        super.onPostExecute(resultWrapper);
        if (mCallback != null) {
            mCallback.onScanCallback(resultWrapper.getAlbumFolders());
        }
    }

    /**
     * Returns this so the call can be chained before execute.
     */
    public MediaTask setCallback(Callback callback) {
        this.mCallback = callback;
        return this;
    }
}
