// Stand-in for Twitter Kit (com.twitter.sdk.android.core): holds the kit settings.
package com.twitter.sdk.android.core;

public class Twitter {
    static volatile TwitterConfig config;

    public static void initialize(TwitterConfig config) {
        Twitter.config = config;
    }
}
