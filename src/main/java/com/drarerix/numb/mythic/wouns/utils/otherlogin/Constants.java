/*
 * String identifiers for the third-party login providers and two other login sources. Note that
 * TIKTOK's value is mixed case, unlike the other providers.
 */
package com.drarerix.numb.mythic.wouns.utils.otherlogin;

public class Constants {

    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "google";
    public static final String LINE = "line";
    public static final String TWITTER = "twitter";
    public static final String TIKTOK = "TikTok";

    public static final String idGameBox = "idGameBox";
    public static final String LiveApp = "LiveApp";
}
