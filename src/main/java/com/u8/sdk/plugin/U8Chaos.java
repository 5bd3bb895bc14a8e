/*
 * Singleton facade that loads the plugin registered under id 8 and forwards login and track calls
 * to it on the main thread. Until init has run, or if the factory returned null, isSupport answers
 * false and both calls only log an error.
 */
package com.u8.sdk.plugin;

import android.util.Log;

import com.u8.sdk.IChaos;
import com.u8.sdk.PluginFactory;
import com.u8.sdk.U8SDK;

import java.util.Map;

public class U8Chaos {
    private final static String TAG = "u8sdk-U8Chaos";

    private static U8Chaos instance;
    private IChaos iChaos;

    private U8Chaos() {

    }

    public static U8Chaos getInstance() {
        if (instance == null) {
            instance = new U8Chaos();
        }

        return instance;
    }

    public void init() {
        // Must run before login or track; otherwise iChaos stays null and those calls are dropped.
        this.iChaos = (IChaos) PluginFactory.getInstance().initPlugin(8);
    }

    public boolean isSupport(String methodName) {
        if(iChaos == null) {
            return false;
        }

        return iChaos.isSupportMethod(methodName);
    }

    public void login(final String account){
        Log.d(TAG, "login: ");
        if(iChaos == null){
            Log.e(TAG, "login:iChaos is null ");
            return;
        }
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                iChaos.login(account);
            }
        });
    }

    public void track(final String token, final Map map) {
        Log.d(TAG, "track: ");
        if(iChaos == null){
            Log.e(TAG, "track:iChaos is null ");
            return;
        }
        // The caller's map reference is captured, so changes made before the main thread runs are
        // seen by the plugin.
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                iChaos.track(token, map);
        }
        });
    }
}
