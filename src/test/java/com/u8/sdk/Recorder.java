/*
 * Stands in for every U8 plug-in type at once. Each forwarding method appends one text line, the
 * method name plus its key arguments, to the shared static list, while the two boolean queries
 * answer true and record nothing. Tests clear the list, make calls, then compare it with an
 * expected list in call order.
 */
package com.u8.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** A plug-in of every kind, as the U8 framework loads them from the manifest; it records each call it gets. */
public class Recorder implements IPay, IChaos, IFeedBack, IVideo, ISpecialInterface {
    /**
     * Static and synchronized, so every instance appends to the same list and adds from other
     * threads are not lost; nothing in this class ever clears it.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    @Override
    public boolean isSupportMethod(String methodName) {
        // Answering true for every name makes each plug-in report any method as supported, which
        // the isSupport check in U8Test relies on.
        return true;
    }

    @Override
    public void pay(PayParams data) {
        calls.add("pay " + data.getOrderID());
    }

    @Override
    public void login(String account) {
        calls.add("login " + account);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void track(String token, Map map) {
        // Copying into a TreeMap sorts the keys, so the text is the same whatever order the map
        // iterates, e.g. {amount=600, currency=CNY, order_no=U8-3}; the keys must be mutually
        // comparable.
        calls.add("track " + token + " " + new TreeMap<>(map));
    }

    @Override
    public void setUserExtraData(UserExtraData userExtraData) {
        calls.add("setUserExtraData");
    }

    @Override
    public void showFeedBack(Context context) {
        calls.add("showFeedBack");
    }

    @Override
    public void loadRewardVideoAd(Context context, String json) {
        calls.add("loadRewardVideoAd " + json);
    }

    @Override
    public void onPurchaseReport(Map map) {
        // The map is printed as given, so its order is fixed only when it has a single key, as in
        // the test.
        calls.add("onPurchaseReport " + map);
    }

    @Override
    public void showRewardVideoAd(Context context, String json) {
        calls.add("showRewardVideoAd " + json);
    }

    @Override
    public void callSpecailFunc(Activity context, String funcName, SDKParams params) {
        calls.add("callSpecailFunc " + funcName);
    }

    @Override
    public boolean isFromGameCenter(Activity activity, Intent intent) {
        return true;
    }

    @Override
    public void performFeature(Activity context, String type) {
        calls.add("performFeature " + type);
    }

    @Override
    public void showGameCenter(Activity context) {
        calls.add("showGameCenter");
    }

    @Override
    public void showPostDetail(Activity context, String UID, String postID) {
        calls.add("showPostDetail " + UID + " " + postID);
    }
}
