/*
 * Robolectric tests that launch the game before each case and then drive the U8 plug-in
 * singletons, the protocol dialog and the remote log printer. The tests check the outcome through
 * the shown dialog and WebView, toasts, the Recorder call list and the log bodies the platform
 * server received. A test that needs plug-ins first writes their manifest meta-data with plugIn
 * and only then calls init() on each singleton it uses. Every expectation on Recorder.calls
 * depends on the list having been cleared beforehand.
 */
package com.u8.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.drarerix.numb.mythic.Player;
import com.solsavio.jltx.GameRun;
import com.u8.sdk.log.ULog;
import com.u8.sdk.log.URemoteLogPrinter;
import com.u8.sdk.plugin.U8Chaos;
import com.u8.sdk.plugin.U8FeedBack;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8Special;
import com.u8.sdk.plugin.U8Video;
import com.u8.sdk.plugin.U8Webview;
import com.u8.sdk.plugin.utils.ResourceHelper;
import com.u8.sdk.plugin.utils.UrlUtils;
import com.u8.sdk.view.U8ProtocolDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import platform.server.PlatformServer;

/** The U8 plug-ins, called the way the U8 framework calls them, over the game. */
@RunWith(RobolectricTestRunner.class)
public class U8Test {
    /**
     * A fresh game Activity for each test, used as the Context and Activity passed to plug-in
     * calls and dialogs.
     */
    private Activity game;

    @Before
    public void start() throws Exception {
        game = GameRun.launch().get();
        // Recorder.calls is static, so it is emptied here so that each test sees only its own
        // calls.
        Recorder.calls.clear();
    }

    /** Names the recording plug-in for these plug-in types in the manifest meta-data, as a game's build would. */
    private static void plugIn(int... types) {
        // The shadow's internal package info is edited in place, so later reads of the application
        // meta-data see the added keys; e.g. plugIn(2, 8) sets u8_plugin_2 and u8_plugin_8 to
        // com.u8.sdk.Recorder.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        android.os.Bundle meta = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg).applicationInfo.metaData;
        for (int type : types) meta.putString("u8_plugin_" + type, Recorder.class.getName());
    }

    /**
     * The fixed price of 600 is what appears as amount=600 in the expected track line.
     */
    private static PayParams order(String id, String extension) {
        PayParams p = new PayParams();
        p.setOrderID(id);
        p.setPrice(600);
        p.setExtension(extension);
        return p;
    }

    /**
     * Depth-first, pre-order search: returns the view itself if it matches, otherwise the first
     * match among its children in child order, or null when none exists.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    @Test
    public void webPayOpensTheChannelPageAndItsActionClosesIt() throws Exception {
        U8Pay.getInstance().init();
        // An extension with type 1 takes the web channel; its nonce and user_id reappear in the
        // page URL as nonce and userID.
        U8Pay.getInstance().pay(order("U8-1", "{\"type\":\"1\",\"nonce\":\"n1\",\"user_id\":\"u9\"}"));
        GameRun.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof U8Webview && dialog.isShowing());
        WebView web = find(dialog.getWindow().getDecorView(), WebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(UrlUtils.getHostUrl() + "/channel/index.html?"));
        for (String p : new String[]{"type=1", "orderID=U8-1", "nonce=n1", "userID=u9", "link=acingaction1001://main_activity"}) {
            assertTrue(url, url.contains(p));
        }
        // Fetching the same URL from the host server checks that the page exists and calls the
        // Android.appAction bridge the test invokes next.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Android.appAction"));

        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        // setAccessible lets the reflective call succeed even if the bridge's class is not public.
        Method appAction = bridge.getClass().getMethod("appAction", String.class);
        appAction.setAccessible(true);
        appAction.invoke(bridge, "{\"action\":\"10002\",\"data\":{\"userpay\":\"1\",\"delay\":0}}");   // Alipay, not installed
        GameRun.settle();
        assertTrue(dialog.isShowing());
        // With userpay set and the payment app absent, a toast is shown and the page stays open.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("付宝"));
        // An empty userpay is what closes the page, so the dialog is no longer showing afterwards.
        appAction.invoke(bridge, "{\"action\":\"10002\",\"data\":{\"userpay\":\"\",\"delay\":0}}");
        GameRun.settle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void otherOrdersGoToThePayPluginAndAreReported() {
        U8Pay.getInstance().init();
        // No plug-in is named in the meta-data yet, so the order falls back to a toast instead of
        // reaching Recorder.
        U8Pay.getInstance().pay(order("U8-2", ""));
        assertEquals("Payment is not available", ShadowToast.getTextOfLatestToast());

        // Types 2 and 8 now point at Recorder; Pay and Chaos are then initialized again so they
        // pick it up.
        plugIn(2, 8);
        Recorder.calls.clear();
        U8Pay.getInstance().init();
        U8Chaos.getInstance().init();
        U8Pay.getInstance().pay(order("U8-3", "{\"type\":\"-1\"}"));
        // A type other than 1 is reported with track before pay is forwarded, and the track line
        // shows price, currency and order ID.
        assertEquals(List.of("track order {amount=600, currency=CNY, order_no=U8-3}", "pay U8-3"), Recorder.calls);
        Recorder.calls.clear();
        U8Pay.getInstance().pay(order("U8-6", "{\"type\":\"1\""));   // cut short: not JSON
        assertEquals(List.of("track order {amount=600, currency=CNY, order_no=U8-6}", "pay U8-6"), Recorder.calls);
    }

    @Test
    public void protocolDialogAgreesOrEndsTheGame() {
        String terms = UrlUtils.getHostUrl() + "/service.html", policy = UrlUtils.getHostUrl() + "/policy.html";
        List<String> agreed = new ArrayList<>();
        U8ProtocolDialog.showDialog(game, terms, policy, () -> agreed.add("agreed"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView content = dialog.findViewById(ResourceHelper.getIdentifier(game, "R.id.u8_protocol_content"));
        // Spans come back in text order, so the first link is the terms URL and the second the
        // policy URL.
        URLSpan[] links = ((Spanned) content.getText()).getSpans(0, content.getText().length(), URLSpan.class);
        assertEquals(terms, links[0].getURL());
        assertEquals(policy, links[1].getURL());
        dialog.findViewById(ResourceHelper.getIdentifier(game, "R.id.u8_protocol_ok")).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("agreed"), agreed);

        U8ProtocolDialog.showDialog(game, terms, policy, () -> agreed.add("agreed"));
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        // exitOf runs the cancel click and gives the exit status it produced, which must be 0.
        assertEquals(Integer.valueOf(0), Player.exitOf(
                () -> second.findViewById(ResourceHelper.getIdentifier(game, "R.id.u8_protocol_cancel")).performClick()));
        assertTrue(game.isFinishing());
        // Cancelling never runs the callback, so only the first agreement is counted.
        assertEquals(1, agreed.size());
    }

    @Test
    public void pluginCallsAreForwardedOnlyWhenLoaded() {
        U8FeedBack.getInstance().init();
        // Before plugIn, isSupport is false and forwarded calls are dropped without error, leaving
        // the list empty.
        assertFalse(U8FeedBack.getInstance().isSupport("showFeedBack"));
        U8FeedBack.getInstance().showFeedBack(game);
        U8Special.getInstance().init();
        U8Special.getInstance().showGameCenter(game);
        assertTrue(Recorder.calls.isEmpty());

        plugIn(7, 8, 9, 10);
        U8FeedBack.getInstance().init();
        U8Special.getInstance().init();
        U8Chaos.getInstance().init();
        U8Video.getInstance().init();
        U8FeedBack.getInstance().setUserExtraData(new UserExtraData());
        U8FeedBack.getInstance().showFeedBack(game);
        U8Chaos.getInstance().login("u9");
        U8Special.getInstance().callSpecailFunc(game, "share", new SDKParams());
        U8Special.getInstance().performFeature(game, "rate");
        U8Special.getInstance().showGameCenter(game);
        U8Special.getInstance().showPostDetail(game, "u9", "p1");
        U8Video.getInstance().loadRewardVideoAd(game, "{\"slot\":1}");
        U8Video.getInstance().showRewardVideoAd(game, "{\"slot\":1}");
        Map<String, String> bought = new HashMap<>();
        bought.put("order_no", "U8-4");
        U8Video.getInstance().onPurchaseReport(bought);
        assertTrue(U8Special.getInstance().isFromGameCenter(game, game.getIntent()));
        assertTrue(U8Video.getInstance().isSupport("showRewardVideoAd"));
        // Each call reaches Recorder in the order made, with its arguments intact;
        // isFromGameCenter and isSupport add no entries.
        assertEquals(List.of("setUserExtraData", "showFeedBack", "login u9", "callSpecailFunc share", "performFeature rate",
                "showGameCenter", "showPostDetail u9 p1", "loadRewardVideoAd {\"slot\":1}", "showRewardVideoAd {\"slot\":1}",
                "onPurchaseReport {order_no=U8-4}"), Recorder.calls);
    }

    @Test
    public void remoteLogIsPostedToTheServer() throws Exception {
        PlatformServer server = GameRun.server();
        int from = server.remoteLogs().size();
        String url = UrlUtils.getHostUrl() + "/log";
        // The 100 is passed as given; the test only checks that both logs arrive as a single
        // batch.
        URemoteLogPrinter printer = new URemoteLogPrinter(url, 100);
        printer.print(new ULog("D", "battle", "start"));
        printer.print(new ULog("W", "battle", "lag"));
        // Polls every 20 ms for up to 5 seconds until a new entry arrives; the get below throws if
        // none came in time.
        for (long end = System.currentTimeMillis() + 5000; server.remoteLogs().size() == from && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        printer.stop();
        JSONArray batch = new JSONArray(server.remoteLogs().get(from));
        // Both logs are posted as one JSON array, in print order.
        assertEquals(2, batch.length());
        assertEquals("start", batch.getJSONObject(0).getString("msg"));
        assertEquals("lag", batch.getJSONObject(1).getString("msg"));

        printer.printImmediate(url, new ULog("E", "pay", "failed"));
        // The last entry is read at once with no polling, so the test relies on printImmediate
        // having posted its single JSON object before it returns.
        assertEquals("failed", new JSONObject(server.remoteLogs().get(server.remoteLogs().size() - 1)).getString("msg"));
    }
}
