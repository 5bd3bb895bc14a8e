package com.drarerix.numb.mythic.wouns.context;

import android.app.Application;

import java.lang.reflect.Method;

/**
 * The Application of this process, looked up from ActivityThread so it is there from process start.
 */
public class NumbContext {
    private static Application sApplication;

    public static Application getContext() {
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
