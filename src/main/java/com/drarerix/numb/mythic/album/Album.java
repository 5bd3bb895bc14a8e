package com.drarerix.numb.mythic.album;

import com.drarerix.numb.mythic.album.bean.AlbumFile;
import com.drarerix.numb.mythic.album.impl.SingleImageAlbum;
import com.drarerix.numb.mythic.album.impl.VideoAlbum;

import java.util.List;

public class Album {

    private Album() {
    }

    public static Album getInstance() {
        return AlbumHolder.INSTANCE;
    }

    /**
     * The holder class is loaded on first use, so the JVM creates INSTANCE lazily and only once.
     */
    private static final class AlbumHolder {
        private static final Album INSTANCE = new Album();
    }

    /**
     * Single Choice album.
     *
     * @return SingleImageAlbum
     */
    public SingleImageAlbum singleImage() {
        // The single-choice default is camera off.
        return singleImage(false);
    }

    /**
     * Single Choice album.
     *
     * @return SingleImageAlbum
     */
    public SingleImageAlbum singleImage(boolean useCamera) {
        return new SingleImageAlbum(useCamera);
    }

    /**
     * multiple Choice album.
     *
     * @return SingleImageAlbum
     */
    public SingleImageAlbum multipleImageAlbum() {
        // The multiple-choice default is camera on. Every call returns a new album.
        return multipleImageAlbum(true);
    }


    /**
     * multiple Choice album.
     *
     * @return SingleImageAlbum
     */
    public SingleImageAlbum multipleImageAlbum(boolean useCamera) {
        return new SingleImageAlbum(useCamera);
    }

    /**
     * Play the given videos.
     *
     * @return VideoAlbum
     */
    public VideoAlbum onPlayVideo(List<AlbumFile> videoList) {
        return new VideoAlbum(videoList);
    }

    /**
     * Single Choice video.
     *
     * @return VideoAlbum
     */
    public VideoAlbum singleVideo() {
        // The flag passed to VideoAlbum is false here and true in multipleVideo.
        return new VideoAlbum(false);
    }

    /**
     * multiple Choice video.
     *
     * @return VideoAlbum
     */
    public VideoAlbum multipleVideo() {
        return new VideoAlbum(true);
    }

}
