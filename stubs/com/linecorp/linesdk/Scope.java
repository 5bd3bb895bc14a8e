// Stand-in for the LINE SDK (com.linecorp.linesdk): permission scopes asked at sign-in.
package com.linecorp.linesdk;

public class Scope {
    public static final Scope PROFILE = new Scope();

    private Scope() {
    }
}
