/*
 * Receives the AlbumFile list delivered on success.
 */
package com.drarerix.numb.mythic.album.interfaces;

import com.drarerix.numb.mythic.album.bean.AlbumFile;

import java.util.List;

/**
 * 成功的回调接口。
 */
public interface SuccessCallback
{

    void onSuccess(List<AlbumFile> files);
}
