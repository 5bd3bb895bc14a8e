/*
 * Returns the process's Application, taken from AppGlobals.getApplication on each call.
 */
package com.drarerix.numb.mythic.wouns.context;

import android.app.Application;

import com.example.litepal.AppGlobals;

/**
 * The Application of this process.
 */
public class NumbContext {
    public static Application getContext() {
        return AppGlobals.getApplication();
    }
}
