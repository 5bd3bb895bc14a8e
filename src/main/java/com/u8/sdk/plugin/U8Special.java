/*
 * Lazily created singleton that forwards special-feature calls to a plugin object obtained from
 * PluginFactory with id 7 when init() runs. Until init() succeeds the plugin field stays null, and
 * every forwarding method then does nothing or returns false. The void calls are posted to the
 * main thread through U8SDK.runOnMainThread and return before the plugin runs, while the boolean
 * queries run on the caller's thread and return the plugin's answer directly.
 */
package com.u8.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.u8.sdk.ISpecialInterface;
import com.u8.sdk.PluginFactory;
import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;

public class U8Special implements ISpecialInterface {

	private static U8Special instance;

	private ISpecialInterface plugin;
	
	private U8Special() {}

	public static U8Special getInstance() {

		if (instance == null) {
			instance = new U8Special();

		}

		return instance;

	}

	/**
	 * Only isSupportMethod goes through this check, so it is the only path that logs an error when
	 * the plugin is missing.
	 */
	private boolean isPluginInited() {
		if (this.plugin == null) {
			Log.e("U8SDK", "The U8Special plugin is not inited or inited failed.");
			return false;
		}
		return true;
	}
	
	
	@Override
	public void callSpecailFunc(final Activity context, final String funcName, final SDKParams params) {
		// A call made before init() is dropped silently rather than queued for later.
		if (plugin != null) {
			U8SDK.getInstance().runOnMainThread(new Runnable() {
				
				@Override
				public void run() {
					plugin.callSpecailFunc(context, funcName, params);
					
				}
			});
		}
		
	}

	public void init(){
		try {
			Log.d("U8SDK", "start U8Special init");
			// If initPlugin or the cast throws, the exception is only logged and plugin keeps its
			// previous value, which is null on a first call.
			plugin = (ISpecialInterface) PluginFactory.getInstance().initPlugin(7);//初始化插件
		} catch (Exception e) {
			Log.d("U8SDK", "U8SDK  error===" + e.toString());
		}

	}
	@Override
	public boolean isFromGameCenter(Activity activity,Intent intent) {
		// Unlike the void methods, this asks the plugin on the calling thread, so the result is
		// available immediately.
		if (plugin != null) {
			return plugin.isFromGameCenter(activity,intent);
		}
		return false;
	}
	@Override
	public boolean isSupportMethod(String funcName) {
		if (isPluginInited()) {
			return plugin.isSupportMethod(funcName);
		}
		return false;
	}
	@Override
	public void performFeature(final Activity context, final String type) {
		if (plugin != null) {
			U8SDK.getInstance().runOnMainThread(new Runnable() {

				@Override
				public void run() {
					plugin.performFeature(context, type);

				}
			});
		}

	}
	@Override
	public void showGameCenter(final Activity context) {
		if (plugin != null) {
			U8SDK.getInstance().runOnMainThread(new Runnable() {

				@Override
				public void run() {
					plugin.showGameCenter(context);

				}
			});
		}

	}
	@Override
	public void showPostDetail(final Activity context, final String UID, final String postID) {
		if (plugin != null) {
			U8SDK.getInstance().runOnMainThread(new Runnable() {

				@Override
				public void run() {
					plugin.showPostDetail(context, UID, postID);

				}
			});
		}

	}
}
