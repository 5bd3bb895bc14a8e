/*
 * Supplies the process Application without a Context being passed in, by calling the hidden
 * ActivityThread class through reflection and caching the result in a static field. Before that
 * lookup it tries to stop the platform's hidden-API warning dialog, and each reflective step that
 * fails is printed and skipped.
 */
package com.drarerix.numb.mythic.album.global;

import android.app.Application;

import com.blankj.utilcode.util.ReflectUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AlbumAppGlobals {
    private static Application sApplication;

    /**
     * 关闭隐藏API警告弹窗,反射获取ActivityThread的时候要用
     */
    private static void closeAndroidPDialog() {
        try {
            Class cls = ReflectUtils.reflect("android.content.pm.PackageParser$Package")
                    .get();
            Constructor declaredConstructor = cls.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Sets the current ActivityThread's warning-shown flag so the platform treats its
            // hidden-API warning as already displayed.
            Class cls = ReflectUtils.reflect("android.app.ActivityThread").get();
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Application getContext() {
        // Lazy and unsynchronised; if the lookup fails the field stays null, so null is returned
        // and the lookup runs again on the next call.
        if (sApplication == null) {
            // 通过反射获取
            try {
                closeAndroidPDialog();
                Class<?> clazz = Class.forName("android.app.ActivityThread");
                Method method = clazz.getMethod("currentApplication");
                sApplication = (Application) method.invoke(null, new Object[]{});
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return sApplication;
    }
}
