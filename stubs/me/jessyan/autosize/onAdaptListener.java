// Stand-in for AndroidAutoSize's onAdaptListener (with the configuration-change notice this app uses).
package me.jessyan.autosize;

import android.app.Activity;
import android.content.res.Configuration;

public interface onAdaptListener {
    void onAdaptBefore(Object target, Activity activity);

    void onAdaptAfter(Object target, Activity activity);

    void onConfigurationChanged(Configuration newConfig);
}
