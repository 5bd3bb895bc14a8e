/*
 * Lazily created singleton that forwards reward-video requests to an IVideo plugin loaded from
 * PluginFactory with id 9. init() must run first. Until then isSupport returns false, and each
 * other method logs an error and returns without doing anything. The load, show and
 * purchase-report calls are posted to the main thread through U8SDK.runOnMainThread, so they
 * return to the caller before the plugin acts on them.
 */
package com.u8.sdk.plugin;

import android.content.Context;
import android.util.Log;

import com.u8.sdk.IVideo;
import com.u8.sdk.PluginFactory;
import com.u8.sdk.U8SDK;

import java.util.Map;

public class U8Video  {
    private static final String TAG = "u8sdk-U8Video";

    private static U8Video instance;
    private IVideo iVideo;
    private U8Video() {
    }

    public static U8Video getInstance() {
        if(instance == null) {
            instance = new U8Video();
        }
        return instance;
    }

    public void init() {
        // No exception handling here, unlike U8Special.init: a failure in initPlugin or in the
        // cast propagates to the caller and leaves iVideo unchanged.
        iVideo = (IVideo) PluginFactory.getInstance().initPlugin(9);
    }

    public boolean isSupport(String method) {
        if (iVideo == null) {
            return false;
        }
        return iVideo.isSupportMethod(method);
    }

    public void loadRewardVideoAd(final Context context, final String json) {
        Log.d(TAG, "loadRewardVideoAd: ");

        if (iVideo == null) {
            Log.e(TAG, "login:iVideo is null ");
            return;
        }
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                iVideo.loadRewardVideoAd(context, json);
            }
        });
    }

    /**
     * The raw Map is captured and handed to the plugin unchanged on the main thread.
     */
    public void onPurchaseReport(final Map map){
        Log.d(TAG, "onPurchaseReport: ");
        if (iVideo == null) {
            Log.e(TAG, "login:iVideo is null ");
            return;
        }
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                iVideo.onPurchaseReport(map);
            }
        });
    }

    public void showRewardVideoAd(final Context context, final String json) {
        Log.d(TAG, "showRewardVideoAd: ");
        if (iVideo == null) {
            Log.e(TAG, "login:iVideo is null ");
            return;
        }
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                iVideo.showRewardVideoAd(context, json);

            }
        });
    }
}
