// Stand-in for a U8SDK video-ad plug-in (an ad service): it has no ads; calls are logged.
package com.u8.sdk.impl;

import android.content.Context;
import android.util.Log;

import com.u8.sdk.IVideo;

import java.util.Map;

public class SimpleDefaultVideo implements IVideo {
    private static final String TAG = "U8SDK-video";

    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }

    @Override
    public void loadRewardVideoAd(Context context, String json) {
        Log.d(TAG, "loadRewardVideoAd: no ad available " + json);
    }

    @Override
    public void onPurchaseReport(Map map) {
        Log.d(TAG, "onPurchaseReport: " + map);
    }

    @Override
    public void showRewardVideoAd(Context context, String json) {
        Log.d(TAG, "showRewardVideoAd: no ad available " + json);
    }
}
