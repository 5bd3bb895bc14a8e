// Stand-in for the U8SDK video-ad plug-in interface (com.u8.sdk.IVideo).
package com.u8.sdk;

import android.content.Context;

import java.util.Map;

public interface IVideo {
    boolean isSupportMethod(String methodName);

    void loadRewardVideoAd(Context context, String json);

    void onPurchaseReport(Map map);

    void showRewardVideoAd(Context context, String json);
}
