// Stand-in for the U8SDK helpers (com.u8.sdk.plugin.utils.U8Utils): whether the pay apps are installed.
package com.u8.sdk.plugin.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class U8Utils {
    public static boolean isWeixinAvilible(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean checkAliPayInstalled(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
