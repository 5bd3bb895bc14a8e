// Stand-in for the U8SDK pay plug-in interface (com.u8.sdk.IPay).
package com.u8.sdk;

public interface IPay {
    boolean isSupportMethod(String methodName);

    void pay(PayParams data);
}
