/*
 * Video source that builds a FunctionVideoBean, either for picking with an optional camera or
 * around a supplied video list with the camera off. The filter setters copy duration, size and
 * type filters and a visibility flag onto the bean and return this for chaining. toVideoWithView
 * then opens a preview fragment carrying that bean, after finishing any panel and popping any
 * earlier preview this source still references.
 */
package com.drarerix.numb.mythic.album.impl;

import androidx.fragment.app.FragmentManager;

import com.drarerix.numb.mythic.album.bean.AlbumFile;
import com.drarerix.numb.mythic.album.bean.Filter;
import com.drarerix.numb.mythic.album.bean.FunctionVideoBean;
import com.drarerix.numb.mythic.album.ui.AlbumSimpleVideoPreviewFragment;
import com.drarerix.numb.mythic.wouns.ui.fragment.NBaseFragment;

import java.util.List;

/**
 * 视频原画选择
 */
public class VideoAlbum extends AnAlbumSource<FunctionVideoBean> {

    private AlbumSimpleVideoPreviewFragment mPreviewFragment;

    public VideoAlbum(boolean withCamera) {
        super();
        functionBean = new FunctionVideoBean();
        functionBean.setUseCamera(withCamera);
    }

    public VideoAlbum(List<AlbumFile> videoList) {
        functionBean = new FunctionVideoBean();
        functionBean.setUseCamera(false);
        functionBean.withVideoList(videoList);
    }

    @Override
    public void execute(FragmentManager manager) {

    }

    public VideoAlbum filterVisibility(boolean visibility) {
        functionBean.filterVisibility(visibility);
        return this;
    }

    public void toVideoWithView(NBaseFragment fragment) {
        if (albumUIPresent != null) {
            albumUIPresent.finish();
        }
        // The earlier preview is popped before it is replaced, so repeated calls keep only one
        // preview tied to this source.
        if (mPreviewFragment != null) {
            mPreviewFragment.pop();
        }
        mPreviewFragment = new AlbumSimpleVideoPreviewFragment();
        mPreviewFragment.setFunctionBean(functionBean);
        fragment.start(mPreviewFragment);
    }

    /**
     * 视频时长过滤器。
     *
     * @param duration 时长过滤器。
     */
    public VideoAlbum videoDurationFilter(Filter<Long> duration) {
        functionBean.videoDurationFilter(duration);
        return this;
    }

    /**
     * 视频大小过滤器。
     *
     * @param sizeBytes 字节数过滤器。
     */
    public VideoAlbum videoMaxSizeFilter(Filter<Long> sizeBytes) {
        functionBean.videoMaxSizeFilter(sizeBytes);
        return this;
    }

    /**
     * 视频类型过滤器。
     *
     * @param mimeType 类型过滤器。
     */
    public VideoAlbum videoTypeFilter(Filter<String> mimeType) {
        functionBean.videoTypeFilter(mimeType);
        return this;
    }
}
