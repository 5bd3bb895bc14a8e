/*
 * Drives the SDK from the game's startup and login bridge calls into the guest panel, then taps
 * that panel's terms link. It checks that the web page screen comes to the top with the title
 * "Terms of service" and has loaded the server's service page for game 1001. It also checks that
 * this URL answers 200 over HTTP with the same text. GameRun.settle() follows each click so queued
 * UI work finishes before the next lookup.
 */
package com.drarerix.numb.mythic.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.drarerix.numb.mythic.R;
import com.drarerix.numb.mythic.sso.AuthActivity;
import com.solsavio.NtModule;
import com.solsavio.jltx.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The SDK's web page screen, opened from the guest login's terms link, showing the server's page. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    @Test
    public void termsOpenInTheWebPageScreen() throws Exception {
        GameRun.launch();
        NtModule.AppStartup("");
        NtModule.AuthLogin("");
        GameRun.settle();
        Activity auth = GameRun.top();
        auth.findViewById(R.id.tv_other_login).performClick();
        GameRun.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();   // first launch: the agreement
        GameRun.settle();
        // The walk starts at the guest button's parent and climbs ancestors until one holds a
        // btn_tip. The link clicked is the one nearest that button, not whichever btn_tip
        // auth.findViewById would return first.
        ViewGroup fast = (ViewGroup) auth.findViewById(R.id.btn_dialog_s).getParent();   // the guest panel's own terms link
        while (fast.findViewById(R.id.btn_tip) == null) fast = (ViewGroup) fast.getParent();
        fast.findViewById(R.id.btn_tip).performClick();
        GameRun.settle();

        Activity page = GameRun.top();
        assertTrue(String.valueOf(page), page instanceof WebViewActivity);
        assertEquals("Terms of service", ((TextView) page.findViewById(R.id.tv_web_view_title)).getText().toString());
        String url = shadowOf((WebView) page.findViewById(R.id.web_view_frame)).getLastLoadedUrl();
        assertEquals(GameRun.server().baseUrl() + "/service.html?game=1001", url);
        // The shadow WebView only records the URL it was given, so the page is fetched directly to
        // prove the test server really serves it.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Terms of service"));

        // Tapping the page's frame closes the web page screen, so the login activity is back on
        // top.
        page.findViewById(R.id.mFrame).performClick();
        GameRun.settle();
        assertTrue(GameRun.top() instanceof AuthActivity);
    }
}
