/*
 * Singleton facade over the plugin registered under id 10, passing user data and feedback screen
 * requests to it on the main thread. init must be called first. While the plugin is null,
 * isSupport returns false and both forwarding methods log an error and return without posting
 * anything.
 */
package com.u8.sdk.plugin;

import android.content.Context;
import android.util.Log;

import com.u8.sdk.IFeedBack;
import com.u8.sdk.PluginFactory;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;

public class U8FeedBack {
    private final static String TAG = "u8sdk-U8FeedBack";

    private static U8FeedBack instance;
    private IFeedBack iFeedBack;

    private U8FeedBack() {

    }

    public static U8FeedBack getInstance() {
        if(instance == null){
            instance = new U8FeedBack();
        }

        return instance;
    }

    public void init(){
        Log.d(TAG, "FeedBack init");
        // A null result is kept as is, with no fallback, so every later call takes the null
        // branch.
        this.iFeedBack = (IFeedBack)PluginFactory.getInstance().initPlugin(10);
    }

    public boolean isSupport(String methodName) {
        if(iFeedBack == null){
            return false;
        }

        return iFeedBack.isSupportMethod(methodName);
    }

    public void setUserExtraData(final UserExtraData  userExtraData){
        Log.d(TAG, "setUserExtraData: ");
        if(iFeedBack == null){
            Log.e(TAG, "setUserExtraData  iFeedBack is null ");
            return;
        }
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                iFeedBack.setUserExtraData(userExtraData);
            }
        });

    }

    public void showFeedBack(final Context context){
        Log.d(TAG, "showFeedBack: ");
        if(iFeedBack == null){
            Log.e(TAG, "showFeedBack:iFeedBack is null ");
            return;
        }
        // The context is captured here and used later on the main thread, not at call time.
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                iFeedBack.showFeedBack(context);
            }
        });

    }

}
