package com.example.litepal;

import android.app.Application;

import java.lang.reflect.Method;

/**
 * The Application of this process, looked up from ActivityThread, so no set-up call is needed.
 */
public class AppGlobals {
    private static Application sApplication;

    public static Application getApplication() {
        if (sApplication == null) {
            try {
                Method method = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
                sApplication = (Application) method.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sApplication;
    }
}
