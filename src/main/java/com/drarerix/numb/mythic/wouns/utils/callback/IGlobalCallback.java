/*
 * Declares a one-method callback that receives a single value of type T.
 */
package com.drarerix.numb.mythic.wouns.utils.callback;

public interface IGlobalCallback<T> {
    //回调
    void executeCallback(T args);
}
