/*
 * Routes payment requests either to a web payment page or to the pay plugin, after reporting each
 * order to the U8Chaos tracker. pay decides on the main thread. An extension that starts with "{",
 * parses as JSON and carries a "type" that is neither empty nor "-1" opens the lazily created
 * U8Webview with order data. Anything else goes to payPlugin.pay. init must run first, and it
 * swaps in SimpleDefaultPay when no plugin is registered.
 */
package com.u8.sdk.plugin;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.u8.sdk.IPay;
import com.u8.sdk.PayParams;
import com.u8.sdk.PluginFactory;
import com.u8.sdk.U8SDK;
import com.u8.sdk.impl.SimpleDefaultPay;
import com.u8.sdk.plugin.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class U8Pay {
	private final static String TAG = "u8sdk-U8Pay";

	private static U8Pay instance;
	private IPay payPlugin;
	private U8Webview u8Webview;

	private U8Pay() {

	}

	public static U8Pay getInstance() {
		if (instance == null) {
			instance = new U8Pay();
		}

		return instance;
	}

	private JSONObject getJsonObject(PayParams payParams) {
		JSONObject ext;
		try {
			ext = new JSONObject(payParams.getExtension());
		} catch (JSONException ex) {
			ex.printStackTrace();
			return null;
		}
		return ext;
	}

	private boolean judgeData(PayParams payParams) {
		// Only a cheap prefix check; real parsing happens in getJsonObject, which may still return
		// null.
		return !TextUtils.isEmpty(payParams.getExtension()) && payParams.getExtension().startsWith("{");
	}

	private boolean judgeType(JSONObject jsonObject) {
		// An extension that is not valid JSON goes to the plugin too.
		if (jsonObject == null) {
			return false;
		}
		Log.i(TAG, "onClick: 透传信息:" + jsonObject.toString());
		// Example: {"type":"2"} passes, while {"type":"-1"}, {"type":""} or a missing type key
		// fail and send the order to the plugin.
		return !TextUtils.isEmpty(jsonObject.optString("type", "")) && !"-1".equals(jsonObject.optString("type", "-1"));
	}

	private void reportChaos(PayParams payParams) {
        Map map = new HashMap<>();
        map.put("amount",payParams.getPrice());
        map.put("order_no", payParams.getOrderID());
        map.put("currency", "CNY");
        U8Chaos.getInstance().track("order", map);
    }

	public void init() {
		this.payPlugin = (IPay)PluginFactory.getInstance().initPlugin(2);
		if (this.payPlugin == null) {
			this.payPlugin = new SimpleDefaultPay();
		}
	}

	public boolean isSupport(String methodName) {
		if (this.payPlugin == null) {
			return false;
		}

		return this.payPlugin.isSupportMethod(methodName);
	}

	public void pay(final PayParams data) {
		Log.d(TAG, "pay productId: "+data.toString());
        // Runs before the null check, so the order is tracked even when no plugin is set.
        reportChaos(data);
        if(payPlugin == null){
            return;
		}

		U8SDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (judgeData(data)) {
					if (judgeType(getJsonObject(data))) {
						Log.i(TAG, data.getExtension());
						try {
							Log.e(TAG, "onClick: currentThread:" + Thread.currentThread());
							JSONObject ext = getJsonObject(data);
							Map<String, String> params = new HashMap<>();
							params.put("type", ext.optString("type", ""));
							params.put("orderID", data.getOrderID());
							params.put("nonce", ext.optString("nonce", ""));
							// The return link is built from a fixed prefix and the app ID.
							params.put("link", "acingaction" + U8SDK.getInstance().getAppID() + "://main_activity");
							params.put("userID", ext.optString("user_id", ""));
							Log.i(TAG, "onClick: link:" + "acingaction" + U8SDK.getInstance().getAppID() + "://main_activity");
							// One dialog is created on first use and reused for later payments.
							if (u8Webview == null) {
								u8Webview = new U8Webview(U8SDK.getInstance().getContext());
								u8Webview.requestWindowFeature(Window.FEATURE_NO_TITLE);
							}
							u8Webview.show();
							u8Webview.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
								}
							});
							Log.i(TAG, "测试是否获取域名成功：" + UrlUtils.getHostUrl());
							u8Webview.setUrl(UrlUtils.getHostUrl() + "/channel/index.html", params);
						} catch (Exception e) {
							return;
						}
					} else {
						payPlugin.pay(data);
					}
				} else {
					payPlugin.pay(data);
				}
			}
		});
	}
}
