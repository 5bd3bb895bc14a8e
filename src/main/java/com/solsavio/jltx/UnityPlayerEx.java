/*
 * A UnityPlayer that skips adding the phone call listener on API 31 (Android 12) and newer, and
 * keeps it on older versions.
 */
package com.solsavio.jltx;

import android.content.Context;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerEx extends UnityPlayer {

    public UnityPlayerEx(Context context) {
        super(context);
        
    }
    @Override
    public void addPhoneCallListener()
    {
        if (Build.VERSION.SDK_INT >= 31) return;
        super.addPhoneCallListener();
    }

}
