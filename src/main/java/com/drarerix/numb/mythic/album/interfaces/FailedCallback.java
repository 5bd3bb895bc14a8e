/*
 * Receives a failure as an int code and a message.
 */
package com.drarerix.numb.mythic.album.interfaces;

/**
 * 发生错误时的回调接口
 */
public interface FailedCallback
{

    void onFailed(int code, String msg);
}
