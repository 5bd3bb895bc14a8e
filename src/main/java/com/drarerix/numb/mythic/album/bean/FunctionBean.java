/*
 * Holds the mutable settings that one media-selection session shares: the media type, filter
 * visibility, the set of checked files, the selection limit, the camera flag and the failure and
 * success callbacks. Subclasses set the media type in their constructors, and callers configure
 * and read it through setters and getters.
 */
package com.drarerix.numb.mythic.album.bean;

import com.drarerix.numb.mythic.album.interfaces.FailedCallback;
import com.drarerix.numb.mythic.album.interfaces.SuccessCallback;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class FunctionBean implements Serializable {

    /**
     * Default for selectCount; setSelectCount does not enforce it as a lower bound.
     */
    public static final int MIN_SELECT_COUNT = 1;
    /**
     * Stays null here and is set only by subclass constructors.
     */
    protected String MediaType;
    //是否显示底部控制按钮文件夹,分辨率
    private boolean mFilterVisibility = true;
    //  保存当前选中的文件
    private final Set<AlbumFile> mCheckedFiles;
    //    最大可选数
    private int selectCount = MIN_SELECT_COUNT;
    //    权限错误回调
    private FailedCallback mFailedCallback;
    //    成功资源回调
    private SuccessCallback mSuccessCallback;
    //   是否可以拍照
    private boolean useCamera;

    public FunctionBean() {
        // getCheckedFiles returns this same set, so callers edit it directly, and equal AlbumFile
        // entries collapse into one.
        mCheckedFiles = new HashSet<>();
    }

    public String getMediaType() {
        return MediaType;
    }

    public boolean getFilterVisibility() {
        return mFilterVisibility;
    }

    public Set<AlbumFile> getCheckedFiles() {
        return mCheckedFiles;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public void setFailedCallback(FailedCallback mFailedCallback) {
        this.mFailedCallback = mFailedCallback;
    }

    public FailedCallback getFailedCallback() {
        return mFailedCallback;
    }

    public void setSuccessCallback(SuccessCallback mSuccessCallback) {
        this.mSuccessCallback = mSuccessCallback;
    }

    public SuccessCallback getSuccessCallback() {
        return mSuccessCallback;
    }


    public void setSelectCount(int selectCount) {
        this.selectCount = selectCount;
    }

    public boolean isUseCamera() {
        return useCamera;
    }

    public void setUseCamera(boolean useCamera) {
        this.useCamera = useCamera;
    }

    public void filterVisibility(boolean filterVisibility) {
        this.mFilterVisibility = filterVisibility;
    }
}
