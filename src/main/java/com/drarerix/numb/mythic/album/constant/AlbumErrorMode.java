/*
 * Holds the code and message reported when getting a permission fails.
 */
package com.drarerix.numb.mythic.album.constant;

public class AlbumErrorMode {
    public static int PERMISSION_FAILED_CODE=0x1;
    public static String PERMISSION_FAILED_MSG="获取权限失败";
}
