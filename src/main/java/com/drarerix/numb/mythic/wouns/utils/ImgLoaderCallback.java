/*
 * Completion callback of an image load: onSuccess when it finishes, onError with the failure's
 * exception.
 */
package com.drarerix.numb.mythic.wouns.utils;

public interface ImgLoaderCallback {
    void onSuccess();

    void onError(Exception e);
}
