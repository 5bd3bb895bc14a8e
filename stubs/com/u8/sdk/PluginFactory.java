// Stand-in for the U8SDK plug-in loader (com.u8.sdk.PluginFactory): plug-in classes come from manifest meta-data.
package com.u8.sdk;

import android.os.Bundle;
import android.util.Log;

import com.blankj.utilcode.util.Utils;

public class PluginFactory {
    private static PluginFactory instance;

    private PluginFactory() {
    }

    public static PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    /**
     * A new instance of the class named by the meta-data u8_plugin_&lt;type&gt;, or null when none
     * is configured or it cannot be made.
     */
    public Object initPlugin(int type) {
        Bundle meta = U8SDK.metaData(Utils.getApp());
        String name = meta == null ? null : meta.getString("u8_plugin_" + type);
        if (name == null || name.isEmpty()) {
            Log.d("U8SDK", "no plugin configured for type " + type);
            return null;
        }
        try {
            return Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Log.e("U8SDK", "plugin " + name + " could not be made: " + e);
            return null;
        }
    }
}
