// Stand-in for the U8SDK feedback plug-in interface (com.u8.sdk.IFeedBack).
package com.u8.sdk;

import android.content.Context;

public interface IFeedBack {
    boolean isSupportMethod(String methodName);

    void setUserExtraData(UserExtraData userExtraData);

    void showFeedBack(Context context);
}
