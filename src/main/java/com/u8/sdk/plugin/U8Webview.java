/*
 * Dialog that hosts a WebView for H5 pages. Its window is sized from the screen orientation in
 * onCreate, which then builds the WebView and calls initWebView. setUrl dereferences webView, so
 * it must be called only after onCreate has run. Navigation is intercepted in three ways.
 * App-payment scheme URLs go to an external VIEW intent when the matching app is installed.
 * http(s) loads are reissued with a Referer header. An acingaction<appID>:// URL closes the
 * dialog. Page script can also call Android.appAction with JSON, and action "10002" closes the
 * dialog after a delay.
 */
package com.u8.sdk.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.u8.sdk.U8SDK;
import com.u8.sdk.plugin.utils.U8Utils;
import com.u8.sdk.plugin.utils.UrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class U8Webview extends Dialog {
    private static final String TAG = "U8_WebView";
    private Context context;
    private ProgressBar progressBar;
    private WebView webView;
    private String wxSchemeHead = "wei";
    private String wxSchemeTail = "xin";
    private String schemeSeparator = "://";
    private String wxPayPathHead = "wa";
    private String wxPayPathTail = "p/p";
    private String wxPayQuery = "ay?";
    private String alipaySchemeHead = "alip";
    private String alipaySchemeTail = "ays";
    /**
     * The name fragments are only concatenated into the toast messages shown when a payment app is
     * missing.
     */
    private String alipayNameHead = "支";
    private String alipayNameTail = "付宝";
    private String weixinNameHead = "微";
    private String weixinNameTail = "信";

    public U8Webview(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Builds key=value pairs joined by "&" in the map's iteration order, without URL encoding. For
     * example, {a=1, b=2} gives "a=1&b=2", and an empty map gives "". The first key is always
     * written even if it is empty, later entries with an empty key are skipped, and a null value
     * is appended as "null".
     */
    public static String getParamStr(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        Iterator<String> iterator = map.keySet().iterator();

        // Keys are copied into a list so each one can be addressed by the index i inside the loop
        // bounded by map.size().
        List<String> list = new ArrayList<>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            list.add(key);
        }
        for (int i = 0; i < map.size(); i++) {

            String value = map.get(list.get(i));

            if (i == 0) {

                sb.append(list.get(i)).append("=").append(value);

            } else if (i < map.size()) {
                if (i > 0) {

                    if (!TextUtils.isEmpty(list.get(i))) {
                        sb.append("&").append(list.get(i)).append("=").append(value);
                    }

                }
            }

        }
        return sb.toString();
    }

    /**
     * Wraps value as JSON with code 0 and the same value under both msg and data. putOpt skips a
     * null value, so null gives {"code":0}. An empty string is returned only on JSONException.
     */
    private String handlerValue(Object value) {
        JSONObject callBackValue = new JSONObject();
        try {
            callBackValue.putOpt("code", 0);
            callBackValue.putOpt("msg", value);
            callBackValue.putOpt("data", value);
            return callBackValue.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void initWebView() {

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // the default implementation cancels the load on certificate errors
                super.onReceivedSslError(view, handler, error);
            }

            // Branch order matters: app-pay prefixes first, then http(s) and the close scheme, then
            // everything else.
            // Every branch returns true, so the WebView never loads a URL by itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "appAction url : " + url);

                if (url.startsWith(wxSchemeHead + wxSchemeTail + schemeSeparator + wxPayPathHead + wxPayPathTail + wxPayQuery)
                        || url.startsWith(alipaySchemeHead + alipaySchemeTail + schemeSeparator)
                        || url.startsWith(alipaySchemeHead + alipaySchemeTail + schemeSeparator)) {

                    // A weixin pay URL with weixin not installed only gets a toast.
                    if (url.startsWith(wxSchemeHead + wxSchemeTail + schemeSeparator + wxPayPathHead + wxPayPathTail + wxPayQuery)
                            && !U8Utils.isWeixinAvilible(U8SDK.getInstance().getContext())) {
                        tip("您的手机未安装" + weixinNameHead+weixinNameTail + "，无法支付，请安装"
                                + weixinNameHead+weixinNameTail + "或使用其他方式支付");

                    } else if ((!url.contains("alipays://") && !url.contains("alipay"))
                            || U8Utils.checkAliPayInstalled(U8SDK.getInstance().getContext())) {
                        // Reached for a URL in this branch that does not contain "alipay", or when
                        // the alipay install check passes. The intent is started from the U8SDK
                        // context, not from this dialog's context.
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        U8SDK.getInstance().getContext().startActivity(intent);
                    } else {
                        tip("您的手机未安装" + alipayNameHead+alipayNameTail + "，无法支付，请安装"
                                + alipayNameHead+alipayNameTail + "或使用其他方式支付");
                    }


                    return true;

                } else if (url.startsWith("http") || url.startsWith("https")
                        || url.startsWith("acingaction" + U8SDK.getInstance().getAppID() + "://")) {
                    if (url.startsWith("acingaction" + U8SDK.getInstance().getAppID() + "://")) {// 网页上登陆或购买成功,关闭WebView
                        Log.i(TAG, "获取sheme关闭");
                        dismiss();
                        return true;
                    } else {
                        // Returning true after loadUrl keeps the page in this WebView while
                        // attaching the Referer from UrlUtils.getHostUrl to each navigation.
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        Log.d(TAG, "h5_pay_url: " + UrlUtils.getHostUrl());
                        extraHeaders.put("Referer", UrlUtils.getHostUrl());
                        view.loadUrl(url, extraHeaders);
                    }

                    return true;

                } else {

                    // Any other scheme is swallowed: returning true without loading means the link
                    // does nothing.
                    return true;

                }


            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // The spinner is hidden only at exactly 100, and any lower progress shows it
                // again.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }
        });

        // Remote WebView debugging is switched on only when the app is built with the debuggable
        // flag.
        WebView.setWebContentsDebuggingEnabled((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        // Exposes JsAndroid to page script as the global Android, so a page calls
        // Android.appAction(jsonString).
        webView.addJavascriptInterface(new JsAndroid(), "Android");
    }


    private class JsAndroid {
        @JavascriptInterface
        public String appAction(String jsonValue) {
            Log.d(TAG, "appAction: " + jsonValue);
            String callBackValue = "";
            try {
                final JSONObject jsonObject = new JSONObject(jsonValue);

                String action = jsonObject.getString("action");
                switch (action) {

                    // 跳转支付
                    case "10002":
                        JSONObject data = jsonObject.getJSONObject("data");
                        String userpay = data.optString("userpay", "");
                        // delay is in milliseconds as passed to Timer.schedule and defaults to 0.
                        // A negative value makes schedule throw IllegalArgumentException, which
                        // the outer catch logs, so the dialog stays open.
                        int delay = data.optInt("delay", 0);
                        // userpay "1" and "2" close only if the matching app is installed, and
                        // otherwise show a toast. Any other non-empty value does nothing, and an
                        // empty or missing userpay still closes after the delay.
                        if (!TextUtils.isEmpty(userpay)) {
                            if (userpay.equals("1")) {// 支付宝
                                boolean checkInstall = U8Utils.checkAliPayInstalled(U8SDK.getInstance().getContext());
                                if (!checkInstall) {
                                    tip("您的手机未安装" + alipayNameHead+alipayNameTail + "，无法支付，请安装"
                                            + alipayNameHead+alipayNameTail + "或使用其他方式支付");
                                } else {

                                    // Each scheduled close creates its own Timer, so dismiss runs
                                    // on that Timer's thread after delay ms.
                                    new Timer().schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            Log.d(TAG, "appAction 秒 : " + delay);
                                            dismiss();

                                        }
                                    }, delay);
                                }
                            } else if (userpay.equals("2")) {// 微信
                                boolean isInstall = U8Utils.isWeixinAvilible(U8SDK.getInstance().getContext());
                                if (!isInstall) {
                                    tip("您的手机未安装" + weixinNameHead+weixinNameTail + "，无法支付，请安装"
                                            + weixinNameHead+weixinNameTail + "或使用其他方式支付");
                                } else {


                                    new Timer().schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            Log.d(TAG, "appAction 秒 : " + delay);
                                            dismiss();

                                        }
                                    }, delay);
                                }
                            }
                        } else {

                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    Log.d(TAG, "appAction 秒 : " + delay);
                                    dismiss();

                                }
                            }, delay);

                        }


                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "appAction callBackValue : " + callBackValue);
            return callBackValue;

        }


    }

    /**
     * Opens url with an external VIEW intent. Returns true only for a null or empty url, and false
     * after a launch attempt, including one that threw and was logged.
     */
    private boolean lauchBrower(Context context, String url) {
        try {
            if (TextUtils.isEmpty(url)) {
                Log.e(TAG, "lauchBrower: url is null ");
                return true;
            }
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            context.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void tip(String msg) {
        // The toast uses the U8SDK context rather than this dialog's context.
        Toast.makeText(U8SDK.getInstance().getContext(), msg, Toast.LENGTH_LONG).show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WebView fills a RelativeLayout, and the ProgressBar is added after it so it draws
        // centred on top.
        RelativeLayout container = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(params);
        webView = new WebView(context);
        webView.setFitsSystemWindows(false);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(webView, params);

        progressBar = new ProgressBar(context);
        RelativeLayout.LayoutParams pbParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pbParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(progressBar, pbParam);

        setContentView(container);
        // A transparent window background leaves only the sized content visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);
        // The back key closes the dialog, but touches outside it do not.
        setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams m = getWindow().getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        m.gravity = Gravity.CENTER;
        final int screenWidth = dm.widthPixels;
        final int screenHeight = dm.heightPixels;
        Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
        int orientation = mConfiguration.orientation; //获取屏幕方向
        // The window is a fraction of the display. Portrait is 80% of the width by 50% of the
        // height; for example, 1080x1920 gives 864x960. Landscape is 50% by 80%.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            m.width = (int) (screenWidth * 0.8);
            m.height = (int) (screenHeight * 0.5);
        } else {
            // Replaces the CENTER gravity set above, so in landscape the window is centred
            // horizontally only.
            m.gravity = Gravity.CENTER_HORIZONTAL;
            m.width = (int) (screenWidth * 0.5);
            m.height = (int) (screenHeight * 0.8);
        }


        getWindow().setAttributes(m);
        // This must come after webView is created above, because initWebView configures that
        // instance.
        initWebView();
    }

    /**
     * A null mapparams throws at the log call. An empty map leaves the loaded URL ending in "?".
     * Calling this before onCreate throws because webView is still null.
     */
    public void setUrl(String url, Map<String, String> mapparams) {
        Log.d(TAG, "setUrl: " + url + "map" + mapparams.toString());
        String paramStr = getParamStr(mapparams);
        webView.loadUrl(url + "?" + paramStr);
    }
}
