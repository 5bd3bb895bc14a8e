/*
 * Base for album sources: subclasses create the function bean, callers attach success and failure
 * callbacks to it by chaining, and execute opens a fresh AlbumPanel carrying that bean from a
 * fragment. At most one panel reference is kept: a prior panel is finished before a new one
 * starts, and the reference is cleared when a dialog this source listens to is dismissed.
 */
package com.drarerix.numb.mythic.album.impl;

import android.content.DialogInterface;

import com.drarerix.numb.mythic.album.bean.FunctionBean;
import com.drarerix.numb.mythic.album.interfaces.AlbumSource;
import com.drarerix.numb.mythic.album.interfaces.FailedCallback;
import com.drarerix.numb.mythic.album.interfaces.SuccessCallback;
import com.drarerix.numb.mythic.album.ui.AlbumPanel;
import com.drarerix.numb.mythic.wouns.ui.fragment.NBaseFragment;

/**
 * 某一个功能的抽象类
 */
public abstract class AnAlbumSource<T extends FunctionBean> implements AlbumSource<T>, DialogInterface.OnDismissListener {

    protected AlbumPanel albumUIPresent = null;

    protected T functionBean;

    public void execute(NBaseFragment fragment) {
        if (albumUIPresent != null) {
            albumUIPresent.finish();
        }
        albumUIPresent = AlbumPanel.newInstance();
        albumUIPresent.setFunctionBean(functionBean);
        fragment.start(albumUIPresent);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        albumUIPresent = null;
    }

    @Override
    public AnAlbumSource<T> onFailed(FailedCallback failedCallback) {
        // Callbacks live on the bean, so if no bean exists yet they are dropped silently; the
        // source is returned either way so calls can still chain.
        if (functionBean != null) {
            functionBean.setFailedCallback(failedCallback);
        }
        return this;
    }

    @Override
    public AnAlbumSource<T> onSuccess(SuccessCallback successCallback) {
        if (functionBean != null) {
            functionBean.setSuccessCallback(successCallback);
        }
        return this;
    }

    public void useCamera() {
        if (functionBean != null) {
            functionBean.setUseCamera(true);
        }
    }
}
