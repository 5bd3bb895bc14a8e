/*
 * Interface for storing and reading the user's agreement and for reporting auth-login status.
 */
package com.drarerix.numb.mythic.sso;

public interface AuthEventProxy {

    void setUserAgree(boolean agree);

    boolean isUserAgree();

    boolean isAuthLogin();
}
