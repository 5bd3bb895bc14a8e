// Stand-in for the U8SDK framework core (com.u8.sdk.U8SDK): current activity, main thread, app id.
package com.u8.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.Utils;

public class U8SDK {
    private static U8SDK instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private U8SDK() {
    }

    public static U8SDK getInstance() {
        if (instance == null) {
            instance = new U8SDK();
        }
        return instance;
    }

    /** The activity on top, or the application while there is none. */
    public Context getContext() {
        Activity activity = ActivityUtils.getTopActivity();
        return activity != null ? activity : Utils.getApp();
    }

    /** Runs at once on the main thread, else posts to it. */
    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /** The manifest meta-data u8_app_id (0 when absent). */
    public int getAppID() {
        Bundle meta = metaData(Utils.getApp());
        return meta == null ? 0 : meta.getInt("u8_app_id", 0);
    }

    /** The application's manifest meta-data. */
    public static Bundle metaData(Context context) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
