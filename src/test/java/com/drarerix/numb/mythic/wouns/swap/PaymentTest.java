/*
 * Drives purchases from the game through the payment screen to each way a payment ends, on an app
 * run under Robolectric. Each test starts signed up through Shop.start. It then orders either
 * through NtModule.BuyProduct, with the JSON built by order, or through the Numb.onPaying builder
 * in buy. payWith picks a channel row and presses pay. Results are read from three places: the
 * names the SwapListener adds to heard, the activity GameRun.top returns, and the orders
 * PlatformServer recorded, newest read through lastOrder. page drives the pay page's JavaScript
 * bridge directly, so web-pay endings are reached without the page itself running.
 */
package com.drarerix.numb.mythic.wouns.swap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarerix.numb.mythic.Player;
import com.drarerix.numb.mythic.R;
import com.drarerix.numb.mythic.initiate.Numb;
import com.drarerix.numb.mythic.internet.WebViewActivity;
import com.drarerix.numb.mythic.sso.AuthActivity;
import com.drarerix.numb.mythic.token_bag.PresentPackActivity;
import com.drarerix.numb.mythic.utils_extra.extra.ByAndroidPayingActivity;
import com.drarerix.numb.mythic.utils_extra.trade.ui.PayWebViewActivityPanel;
import com.drarerix.numb.mythic.wouns.swap.proxy.SwapListener;
import com.solsavio.NtModule;
import com.solsavio.jltx.GameRun;
import com.solsavio.jltx.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import platform.server.PlatformServer;

/** A purchase from the game, the payment screen and the ways a payment ends. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * The assertions compare against this server's base URL and order list, so it is fetched from
     * GameRun before each test.
     */
    private PlatformServer server;
    /**
     * The buy listener adds event names here in arrival order. JUnit makes a new instance per
     * test, so each test starts with an empty list. Comparing it with List.of(...) checks both
     * which event came and that it came once.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void start() throws Exception {
        server = GameRun.server();
        // Shop.start launches the game, runs AppStartup and signs up, so every test begins logged
        // in with the game activity on top. buyWhileLoggedOutOpensLoginFirst logs out itself to
        // reach the other case.
        Shop.start();
    }

    /**
     * mount is spliced in unquoted, so "6" lands as the JSON number "Mount":6. cpOrder and
     * roleName are quoted with no escaping, so they must hold no quote characters. An empty
     * roleName gives "RoleName":"", which buyWithMissingFieldShowsToastOnly uses as the missing
     * field.
     */
    private static String order(String cpOrder, String mount, String roleName) {
        return "{\"serverId\":\"s1\",\"RoleId\":\"r1\",\"ProductId\":\"gold_60\",\"ItemName\":\"60 Gold\",\"Mount\":" + mount
                + ",\"RoleLevel\":12,\"RoleName\":\"" + roleName + "\",\"Order\":\"" + cpOrder + "\"}";
    }

    /** The game's purchase through the SDK entry, with a listener that records what it hears. */
    private void buy(String cpOrder) {
        // The listener turns success and error into the strings "success" and "error" in heard.
        // The String that startPaying returns is ignored here; the check is that the payment
        // screen comes up.
        Numb.onPaying().onPlayingParam(new SwapListener() {
            @Override
            public void success() {
                heard.add("success");
            }

            @Override
            public void error() {
                heard.add("error");
            }
        }).payId("gold_60").info("60 Gold").money("6.00").level("12").roleId("r1").roleName("Hero").server("s1")
                .order(cpOrder).startPaying(UnityPlayer.currentActivity);
        GameRun.settle();
        // payWith reads the channel list from whatever activity is on top, so every caller of buy
        // relies on this check having passed.
        assertTrue(GameRun.top() instanceof PaymentActivity);
    }

    /** Picks the channel row named so on the payment screen and pays. */
    private static void payWith(String channel) {
        Activity pay = GameRun.top();
        ListView list = pay.findViewById(R.id.mListView);
        // Each row is built from the adapter with no recycled view just to read its title, so the
        // match does not depend on the ListView having laid out its children.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.title);
            // Every row whose title equals the channel is clicked, by position, with the position
            // also passed as the id.
            if (channel.contentEquals(title.getText())) list.performItemClick(null, i, i);
        }
        // Callers read lastOrder and GameRun.top right after payWith returns, so the settle after
        // the pay press comes before those reads.
        pay.findViewById(R.id.pay_btn).performClick();
        GameRun.settle();
    }

    private PlatformServer.Order lastOrder() {
        // The last element is taken as the order just made. An empty list makes get(-1) throw
        // IndexOutOfBoundsException.
        List<PlatformServer.Order> orders = server.orders();
        return orders.get(orders.size() - 1);
    }

    private static WebView payPage() {
        // The pay page is read as the first child of web_container on the top activity. An empty
        // container gives null, and a child that is not a WebView fails the cast.
        ViewGroup container = GameRun.top().findViewById(R.id.web_container);
        return (WebView) container.getChildAt(0);
    }

    /** What the pay page's buttons do: Cancel reports not paid; Done asks the server and reports paid only when it is. */
    private void page(WebView page, boolean done, String orderId) throws Exception {
        // On the Cancel path, paid stays false and payResult(false) is sent at once, with no
        // server call.
        boolean paid = false;
        if (done) {
            // The Done path fetches the server's result for this order over HTTP. It looks for the
            // exact text "paid":true, so a reply formatted with a space after the colon counts as
            // not paid.
            String state = new String(new URL(server.baseUrl() + "/webpay/result?order=" + orderId).openStream().readAllBytes(), StandardCharsets.UTF_8);
            // An unpaid order returns before the bridge is touched.
            // webPayReachesListenerOnlyOncePaid uses this to check that neither the listener nor
            // the screen changes.
            if (!state.contains("\"paid\":true")) return;
            paid = true;
        }
        // The bridge registered under the name Android is taken from the shadow WebView. Its
        // payResult(boolean) is invoked by reflection, as the test knows only that name and not
        // the object's type.
        Object js = shadowOf(page).getJavascriptInterface("Android");
        js.getClass().getMethod("payResult", boolean.class).invoke(js, paid);
        GameRun.settle();
    }

    @Test
    public void buyWhileLoggedOutOpensLoginFirst() {
        // With no session, the purchase opens the login screen instead of the payment screen.
        NtModule.AuthLogout("");
        NtModule.BuyProduct(order("cp-1", "6", "Hero"));
        GameRun.settle();
        assertTrue(GameRun.top() instanceof AuthActivity);

        // After registering, the game is on top again. The same cp-1 order sent a second time now
        // reaches the payment screen.
        Player.register();
        assertTrue(GameRun.top() instanceof UnityPlayerActivity);
        NtModule.BuyProduct(order("cp-1", "6", "Hero"));
        GameRun.settle();
        assertTrue(GameRun.top() instanceof PaymentActivity);
    }

    @Test
    public void buyWithMissingFieldShowsToastOnly() {
        // An empty RoleName is enough for the not-all-info toast, and the game activity stays on
        // top with no payment screen.
        NtModule.BuyProduct(order("cp-2", "6", ""));
        GameRun.settle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mythic_the_oder_info_not_in_all), ShadowToast.getTextOfLatestToast());
        assertTrue(GameRun.top() instanceof UnityPlayerActivity);

        // the last missing field in the check order is named
        String missing = Numb.onPaying().onPlayingParam(null).payId("").info("60 Gold").money("6.00").level("12").roleId("r1")
                .roleName("Hero").server("").order("cp-2").startPaying(UnityPlayer.currentActivity);
        // Both payId and server are empty, yet only the server is named, so with two gaps the
        // payId gap is not the one reported.
        assertEquals("what is the Server", missing);
    }

    @Test
    public void webPayReachesListenerOnlyOncePaid() throws Exception {
        buy("cp-3");
        Activity pay = GameRun.top();
        // Item name and amount are joined by a tab, and money "6.00" is shown as $6.00.
        assertEquals("60 Gold\t$6.00", ((TextView) pay.findViewById(R.id.pay_order_tv)).getText().toString());
        ListView list = pay.findViewById(R.id.mListView);
        assertEquals(5, list.getAdapter().getCount());

        payWith("Web pay");
        // Choosing Web pay records a server order carrying the game's cp id, the product, the
        // amount and the type webpay.
        PlatformServer.Order o = lastOrder();
        assertEquals("cp-3", o.gameOrder);
        assertEquals("gold_60", o.productId);
        assertEquals("6.00", o.money);
        assertEquals("webpay", o.payType);
        assertTrue(GameRun.top() instanceof PayWebViewActivityPanel);
        WebView page = payPage();
        // The page loads the webpay URL keyed by the server's own order id, not by the game's
        // cp-3.
        assertEquals(server.baseUrl() + "/webpay?order=" + o.id, shadowOf(page).getLastLoadedUrl());

        page(page, true, o.id);                 // not paid yet: the page reports nothing
        assertTrue(GameRun.top() instanceof PayWebViewActivityPanel);
        assertTrue(heard.isEmpty());

        // markPaid returns true for a known order. The same Done check then reports paid, the
        // listener hears success once, and the page closes back to the game.
        assertTrue(server.markPaid(o.id));
        page(page, true, o.id);
        assertEquals(List.of("success"), heard);
        assertTrue(GameRun.top() instanceof UnityPlayerActivity);
    }

    @Test
    public void webPayCancelledOrClosed() throws Exception {
        buy("cp-4");
        payWith("Web pay");
        // Cancel on the page reports error once and returns to the game.
        page(payPage(), false, lastOrder().id);
        assertEquals(List.of("error"), heard);
        assertTrue(GameRun.top() instanceof UnityPlayerActivity);

        // heard is cleared so the second purchase is judged on its own.
        heard.clear();
        buy("cp-5");
        payWith("Web pay");
        // The page's back image leaves with no result at all: nothing is heard, the game is on top
        // and the order stays unpaid.
        GameRun.top().findViewById(R.id.img_web_view_back).performClick();
        GameRun.settle();
        assertTrue(heard.isEmpty());
        assertTrue(GameRun.top() instanceof UnityPlayerActivity);
        assertFalse(lastOrder().paid);
    }

    /** A long press on the pay page's image saves it; a data URL cut short is not an image: the save fails, said in a toast. */
    @Test
    public void payPageImageCutShortIsNotSaved() throws Exception {
        buy("cp-12");
        payWith("Web pay");
        WebView page = payPage();
        // The hit test reports an image whose source is this short data URL, so the long press
        // takes the image-save path.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "data:image/png;base64,iVBORw0KG"));
        Player.toastWindow();
        // the page's own long press (its long-click listener; WebView's performLongClick goes to the absent engine)
        assertTrue(shadowOf(page).getOnLongClickListener().onLongClick(page));
        GameRun.settle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mythic_str_save_img_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void browserPayOpensTheBrowser() throws Exception {
        buy("cp-6");
        Player.toastWindow();
        // With no app installed that can view the link, paying in the browser shows the URL-error
        // toast and sends no intent out.
        payWith("Pay in browser");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mythic_str_url_error_and_retry_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(GameRun.outside.isEmpty());

        PackageInfo info = new PackageInfo();                 // the device gets a browser
        info.packageName = "org.example.browser";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // The package, its activity and a VIEW filter with DEFAULT and BROWSABLE categories are
        // registered. Intent resolution for an http link therefore finds this activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName browser = new ComponentName(info.packageName, "org.example.browser.Browser");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        // Only the http scheme is declared, so the pay URL built on server.baseUrl() resolves here
        // only while that base URL is http.
        filter.addDataScheme("http");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);
        payWith("Pay in browser");
        PlatformServer.Order o = lastOrder();
        assertEquals("cp-6", o.gameOrder);
        // Exactly one intent went out, so the failed first try sent none.
        assertEquals(1, GameRun.outside.size());
        assertEquals(Intent.ACTION_VIEW, GameRun.outside.get(0).getAction());
        assertEquals(server.baseUrl() + "/webpay?order=" + o.id, GameRun.outside.get(0).getDataString());
        // Handing the page to the browser leaves the payment screen on top and reports nothing to
        // the listener.
        assertTrue(GameRun.top() instanceof PaymentActivity);
        assertTrue(heard.isEmpty());
    }

    @Test
    public void nativePayScreenLeftReportsFailure() {
        buy("cp-7");
        payWith("Pay in app");
        Activity nativePay = GameRun.top();
        assertTrue(nativePay instanceof ByAndroidPayingActivity);
        // Pay in app opens ByAndroidPayingActivity, and its data extra carries the server order
        // id.
        assertTrue(nativePay.getIntent().getStringExtra("data").contains(lastOrder().id));

        // Backing out of the native screen is reported as error, and the game comes back on top.
        nativePay.onBackPressed();
        GameRun.settle();
        assertEquals(List.of("error"), heard);
        assertTrue(GameRun.top() instanceof UnityPlayerActivity);
    }

    @Test
    public void customPayOpensItsPage() throws Exception {
        buy("cp-8");
        int before = server.orders().size();
        payWith("Store exchange");
        // Choosing Store exchange records no order, so the count before and after is the same.
        assertEquals(before, server.orders().size());
        assertTrue(String.valueOf(GameRun.top()), GameRun.top() instanceof PayWebViewActivityPanel);
        String url = shadowOf(payPage()).getLastLoadedUrl();
        // The URL is checked only by its conversion prefix. Its query carries the purchase, which
        // the server reads when the page is fetched.
        assertTrue(url, url.startsWith(server.baseUrl() + "/conversion?/conversion.html"));

        new URL(url).openStream().readAllBytes();     // the page loads: the server makes the order from the page's query
        PlatformServer.Order o = lastOrder();
        // The order made from the page is of kind custom with the purchase's fields. Once it is
        // marked paid, Done on the page reports success as in web pay.
        assertEquals("custom", o.kind);
        assertEquals("cp-8", o.gameOrder);
        assertEquals("gold_60", o.productId);
        assertEquals("6.00", o.money);
        assertTrue(server.markPaid(o.id));
        page(payPage(), true, o.id);
        assertEquals(List.of("success"), heard);
    }

    @Test
    public void termsAndContactLinks() {
        buy("cp-9");
        GameRun.top().findViewById(R.id.july_pay_tip).performClick();
        GameRun.settle();
        Activity terms = GameRun.top();
        assertTrue(terms instanceof WebViewActivity);
        // The tip opens WebViewActivity with an intent whose URI contains service.html.
        assertTrue(terms.getIntent().toUri(0), terms.getIntent().toUri(0).contains("service.html"));
        // Finishing the terms page puts the payment screen back on top for the contact click.
        terms.finish();

        GameRun.top().findViewById(R.id.mContactSever).performClick();
        GameRun.settle();
        Activity centre = GameRun.top();
        assertTrue(centre instanceof PresentPackActivity);
        // getIntExtra falls back to 0, so reading 2 shows the contact link opened the user centre
        // at page index 2.
        assertEquals(2, centre.getIntent().getIntExtra("mPageIndex", 0));
    }

    @Test
    public void purchaseFinishedTellsTheGameOnce() {
        NtModule.BuyProduct(order("cp-10", "6", "Hero"));
        GameRun.settle();
        // Messages sent during the purchase are cleared so only those from OnBuyProductFinished
        // are counted.
        UnityPlayer.sentMessages.clear();
        NtModule.OnBuyProductFinished();
        NtModule.OnBuyProductFinished();
        // Two calls give one message, and its second field is onPurchaseSuccess.
        assertEquals(1, UnityPlayer.sentMessages.size());
        assertEquals("onPurchaseSuccess", UnityPlayer.sentMessages.get(0)[1]);
    }

    @Test
    public void refusedOrderShowsServerMessage() throws Exception {
        // The listener is null, and the amount is 0.00.
        Numb.onPaying().onPlayingParam(null).payId("gold_60").info("60 Gold").money("0.00").level("12").roleId("r1").roleName("Hero")
                .server("s1").order("cp-11").startPaying(UnityPlayer.currentActivity);
        GameRun.settle();
        Player.toastWindow();
        payWith("Web pay");
        // The server refuses the order when pay is pressed, and its message is shown as a toast.
        // The payment screen stays on top with its pay button still there.
        assertEquals("Bad amount", ShadowToast.getTextOfLatestToast());
        assertTrue(GameRun.top() instanceof PaymentActivity);
        assertNotNull(GameRun.top().findViewById(R.id.pay_btn));
    }
}
