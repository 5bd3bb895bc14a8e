/*
 * Contract for album sources: execute against a FragmentManager, and attach failure and success
 * callbacks, each returning the AnAlbumSource so calls can chain.
 */
package com.drarerix.numb.mythic.album.interfaces;

import androidx.fragment.app.FragmentManager;

import com.drarerix.numb.mythic.album.bean.FunctionBean;
import com.drarerix.numb.mythic.album.impl.AnAlbumSource;

/**
 * 专辑源
 */
public interface AlbumSource<T extends FunctionBean> {

    void execute(FragmentManager manager);

    AnAlbumSource<T> onFailed(FailedCallback failedCallback);

    AnAlbumSource<T> onSuccess(SuccessCallback successCallback);
}
