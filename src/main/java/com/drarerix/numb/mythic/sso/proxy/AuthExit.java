/*
 * Callback interface with a single hook for reacting when login is exited.
 */
package com.drarerix.numb.mythic.sso.proxy;

public interface AuthExit {

    void onLoginExit();
}
