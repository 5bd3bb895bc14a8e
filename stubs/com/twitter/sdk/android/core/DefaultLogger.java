// Stand-in for Twitter Kit (com.twitter.sdk.android.core): logger with a minimum level.
package com.twitter.sdk.android.core;

public class DefaultLogger implements Logger {
    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }
}
