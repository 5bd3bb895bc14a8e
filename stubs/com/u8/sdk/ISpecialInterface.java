// Stand-in for the U8SDK special-feature plug-in interface (com.u8.sdk.ISpecialInterface).
package com.u8.sdk;

import android.app.Activity;
import android.content.Intent;

public interface ISpecialInterface {
    void callSpecailFunc(Activity context, String funcName, SDKParams params);

    boolean isFromGameCenter(Activity activity, Intent intent);

    boolean isSupportMethod(String funcName);

    void performFeature(Activity context, String type);

    void showGameCenter(Activity context);

    void showPostDetail(Activity context, String UID, String postID);
}
