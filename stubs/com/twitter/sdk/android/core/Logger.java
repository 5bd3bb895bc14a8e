// Stand-in for Twitter Kit (com.twitter.sdk.android.core): log sink of the kit.
package com.twitter.sdk.android.core;

public interface Logger {
}
