/*
 * Payment callback with success and error, inheriting an empty onLoginSuccess so implementers need
 * not write one.
 */
package com.drarerix.numb.mythic.wouns.swap.proxy;

import com.drarerix.numb.mythic.sso.proxy.SSOCallback;

public interface SwapListener extends SSOCallback {
    void success();

    void error();

    @Override
    default void onLoginSuccess(String info) {

    }
}
