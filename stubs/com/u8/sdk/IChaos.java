// Stand-in for the U8SDK analytics plug-in interface (com.u8.sdk.IChaos).
package com.u8.sdk;

import java.util.Map;

public interface IChaos {
    boolean isSupportMethod(String methodName);

    void login(String account);

    void track(String token, Map map);
}
