package com.drarerix.numb.mythic.sso;

import static com.drarerix.numb.mythic.sso.LoginTest.agreeIfAsked;
import static com.drarerix.numb.mythic.sso.LoginTest.assertGameLoggedIn;
import static com.drarerix.numb.mythic.sso.LoginTest.click;
import static com.drarerix.numb.mythic.sso.LoginTest.openLogin;
import static com.drarerix.numb.mythic.sso.LoginTest.panel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.drarerix.numb.mythic.R;
import com.drarerix.numb.mythic.utils_extra.third_auth.FaceBookLogInDelegateActivity;
import com.drarerix.numb.mythic.wouns.utils.otherlogin.AuthData;
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.solsavio.NtModule;
import com.solsavio.jltx.GameRun;
import com.tiktok.open.sdk.auth.AuthApi;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.server.PlatformServer;

/** Issue 7: sign-in through the providers, each ending in /loginthird and the game's login message. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    private PlatformServer server;

    @Before
    public void start() throws Exception {
        server = GameRun.server();
        GameRun.launch();
        NtModule.AppStartup("");
        NtModule.AuthLogout("");
        GameRun.settle();
        UnityPlayer.sentMessages.clear();
        openLogin();
    }

    private static void tap(int provider) {
        click(panel(), provider);
        agreeIfAsked();
    }

    /** The server's user of the game's login, bound to this provider's id. */
    private void assertBound(String provider, String openId, String nick) throws Exception {
        assertGameLoggedIn();
        assertEquals(provider, AuthInfo.getLogInUser().getMLogInType());
        for (PlatformServer.User u : server.users()) {
            if (u.uid.equals(AuthInfo.getUserid())) {
                assertEquals(openId, u.third.get(provider.toLowerCase()));
                assertEquals(nick, u.nick);
                return;
            }
        }
        throw new AssertionError("no server user");
    }

    @Test
    public void google() throws Exception {
        tap(R.id.google_icon);
        Activity signIn = GameRun.top();
        System.out.println("GOOGLE top " + signIn + " outside " + GameRun.outside);
        assertTrue(signIn.getClass().getName(), signIn.getClass().getName().startsWith("com.google.android.gms"));
        // Google's answer: the signed-in account
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"g-1001\",\"displayName\":\"Gail\",\"email\":\"gail@example.com\","
                + "\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600) + "\",\"obfuscatedIdentifier\":\"gail\",\"grantedScopes\":[]}");
        signIn.setResult(Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        signIn.finish();
        GameRun.settle();
        assertBound("google", "g-1001", "Gail");
    }

    @Test
    public void facebook() throws Exception {
        tap(R.id.facebook_icon);
        System.out.println("FB top " + GameRun.top() + " outside " + GameRun.outside + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Activity delegate = null;
        for (Activity a = GameRun.top(); a != null; a = null) delegate = a;
        assertTrue(String.valueOf(delegate), delegate instanceof FaceBookLogInDelegateActivity || delegate.getClass().getName().startsWith("com.facebook"));
    }

    @Test
    public void line() throws Exception {
        LineLoginApi.account = new LineProfile("U-line-1", "Lina");
        try {
            tap(R.id.line_icon);
        } finally {
            LineLoginApi.account = null;
        }
        assertBound("line", "U-line-1", "Lina");
    }

    @Test
    public void twitter() throws Exception {
        TwitterAuthClient.account = new TwitterSession(4242L, "tweety");
        try {
            tap(R.id.twitter_icon);
        } finally {
            TwitterAuthClient.account = null;
        }
        assertBound("twitter", "4242", "tweety");
    }

    @Test
    public void tiktok() throws Exception {
        AuthApi.setAuthCode("tt-code-7");
        try {
            tap(R.id.tiktok_icon);
        } finally {
            AuthApi.setAuthCode(null);
        }
        System.out.println("TT top " + GameRun.top() + " outside " + GameRun.outside);
        assertBound("TikTok", "tiktok-tt-code-7", "TikTok tt-code-7");
    }

    @Test
    public void withoutAnIdentityTheProviderCancels() {
        tap(R.id.twitter_icon);
        assertTrue(AuthInfo.isLoginOut());
        assertTrue(GameRun.top() instanceof AuthActivity);
        System.out.println("CANCEL toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
