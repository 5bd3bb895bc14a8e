// Stand-in for the LINE SDK (com.linecorp.linesdk): sign-out; the stand-in keeps no session to revoke.
package com.linecorp.linesdk.api;

public class LineApiClient {
    public void logout() {
    }
}
