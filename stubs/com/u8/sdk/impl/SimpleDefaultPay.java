// Stand-in for the U8SDK default pay (com.u8.sdk.impl.SimpleDefaultPay): with no pay plug-in nothing is paid.
package com.u8.sdk.impl;

import android.util.Log;
import android.widget.Toast;

import com.u8.sdk.IPay;
import com.u8.sdk.PayParams;
import com.u8.sdk.U8SDK;

public class SimpleDefaultPay implements IPay {

    @Override
    public boolean isSupportMethod(String methodName) {
        return false;
    }

    /** Tells the user there is no way to pay; the order stays unpaid. */
    @Override
    public void pay(PayParams data) {
        Log.w("U8SDK", "no pay plugin, order not paid: " + data);
        Toast.makeText(U8SDK.getInstance().getContext(), "Payment is not available", Toast.LENGTH_SHORT).show();
    }
}
