package com.drarerix.numb.mythic.album.bean;

import com.drarerix.numb.mythic.album.constant.AlbumMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Each filter stays null until its setter is called.
 */
public class FunctionVideoBean extends FunctionBean {
    //    选择视频时长格式限制
    private Filter<Long> mVideoDurationFilter;
    //    选择视频时最大的 size
    private Filter<Long> mVideoMaxSizeFilter;
    //   选择视频媒体格式
    private Filter<String> mVideoTypeFilter;
    //  保存来自外部的视频资源
    private final List<AlbumFile> mVideoList = new ArrayList<>();

    /**
     * Set duration of the video selection.
     *
     * @param durationFilter duration filter.
     */
    public void videoDurationFilter(Filter<Long> durationFilter) {
        this.mVideoDurationFilter = durationFilter;
    }

    public Filter<Long> getVideoDurationFilter() {
        return mVideoDurationFilter;
    }

    /**
     * Set the maximum size of the video.
     *
     * @param maxSizeFilter maxSizeFilter.
     */
    public void videoMaxSizeFilter(Filter<Long> maxSizeFilter) {
        this.mVideoMaxSizeFilter = maxSizeFilter;
    }

    public Filter<Long> getVideoSizeFilter() {
        return mVideoMaxSizeFilter;
    }

    /**
     * Set media type about video that can be selected.
     *
     * @param videoTypeFilter videoTypeFilter.
     */
    public void videoTypeFilter(Filter<String> videoTypeFilter) {
        this.mVideoTypeFilter = videoTypeFilter;
    }

    public Filter<String> getVideoTypeFilter() {
        return mVideoTypeFilter;
    }


    /**
     * Returns the live list, not a copy.
     */
    public List<AlbumFile> getVideoList() {
        return mVideoList;
    }

    public void withVideoList(List<AlbumFile> videoList) {
        // The old contents are cleared first. A null argument then throws, leaving the list empty.
        this.mVideoList.clear();
        for (AlbumFile albumFile : videoList) {
            // 2 = video media type
            albumFile.setMediaType(2);
            mVideoList.add(albumFile);
        }
    }

    public FunctionVideoBean() {
        MediaType = AlbumMedia.MEDIA_FOR_VIDEO;
    }
}
