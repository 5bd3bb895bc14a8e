// Stand-in for the U8SDK host setting (com.u8.sdk.plugin.utils.UrlUtils): the manifest meta-data u8_host.
package com.u8.sdk.plugin.utils;

import android.os.Bundle;

import com.blankj.utilcode.util.Utils;
import com.u8.sdk.U8SDK;

public class UrlUtils {
    public static String getHostUrl() {
        Bundle meta = U8SDK.metaData(Utils.getApp());
        return meta == null ? "" : meta.getString("u8_host", "");
    }
}
