/*
 * Drives each third-party sign-in from the login panel to a logged-in game under Robolectric, then
 * checks that the platform server holds a user bound to the provider's id and nick. Setup logs
 * out, clears Unity's sent messages and the TikTok request, then opens the login panel, so each
 * test starts from a logged-out panel. Google and Facebook are answered by handing a result to the
 * page that started their sign-in activity. Line, Twitter and TikTok instead read an account or
 * code that is placed in a static field before the tap and cleared after it. The last test checks
 * that the failure paths toast and leave the user logged out.
 */
package com.drarerix.numb.mythic.sso;

import static com.drarerix.numb.mythic.sso.LoginTest.agreeIfAsked;
import static com.drarerix.numb.mythic.sso.LoginTest.assertGameLoggedIn;
import static com.drarerix.numb.mythic.sso.LoginTest.click;
import static com.drarerix.numb.mythic.sso.LoginTest.later;
import static com.drarerix.numb.mythic.sso.LoginTest.openLogin;
import static com.drarerix.numb.mythic.sso.LoginTest.panel;
import static com.drarerix.numb.mythic.sso.LoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.drarerix.numb.mythic.R;
import com.drarerix.numb.mythic.initiate.Numb;
import com.drarerix.numb.mythic.utils_extra.third_auth.FaceBookLogInDelegateActivity;
import com.drarerix.numb.mythic.utils_extra.third_auth.tiktok.TiktokManager;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import platform.server.PlatformServer;

/** Sign-in through the providers, each ending in /loginthird and the game's login message. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    /**
     * Taken in setup from GameRun; assertBound searches its users for the uid of the game's
     * session.
     */
    private PlatformServer server;

    @Before
    public void start() throws Exception {
        server = GameRun.server();
        GameRun.launch();
        NtModule.AppStartup("");
        NtModule.AuthLogout("");
        GameRun.settle();
        // Cleared so that messages sent during setup don't count, which lets the failure test
        // expect no message at all.
        UnityPlayer.sentMessages.clear();
        // The TikTok return page clears its request in onDestroy, which follows its finish on a device (GameRun only finishes pages).
        TiktokManager.Companion.getInstance().clear();
        openLogin();
    }

    /**
     * Taps a provider's icon on the login panel and accepts the agreement if it is asked for;
     * Line, Twitter, TikTok and the failure cases go this way.
     */
    private static void tap(int provider) {
        click(panel(), provider);
        agreeIfAsked();
    }

    /** The server's user of the game's login, bound to this provider's id. */
    private void assertBound(String provider, String openId, String nick) throws Exception {
        assertGameLoggedIn();
        assertEquals(provider, AuthInfo.getLogInUser().getMLogInType());
        // The provider is compared as given to the login type, but lowercased as the key of the
        // user's third-party ids, so "TikTok" is looked up under "tiktok". Only the first user
        // with the session's uid is checked, and finding none fails the test.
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
        Numb.getConfigurator().firstLaunched(false);
        // Taken before the click, because the sign-in result has to go back to the page that
        // started the request.
        Activity auth = GameRun.top();
        panel().findViewById(R.id.google_icon).performClick();
        // the sign-in request for Google's screen (Google Play services, absent here, would show it)
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", request.getComponent().getClassName());
        // Google's answer: the signed-in account (built from its JSON form)
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"g-1001\",\"displayName\":\"Gail\",\"email\":\"gail@example.com\","
                + "\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600) + "\",\"obfuscatedIdentifier\":\"gail\",\"grantedScopes\":[]}");
        // The expiration time is the current time in seconds plus 3600, one hour ahead, so the
        // account is not already expired when it arrives. receiveResult hands the result to that
        // page's onActivityResult.
        shadowOf(auth).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
        // Settling runs the server login and the game's login message before the checks.
        GameRun.settle();
        assertBound("google", "g-1001", "Gail");
    }

    @Test
    public void facebook() throws Exception {
        Numb.getConfigurator().firstLaunched(false);
        Activity auth = GameRun.top();
        panel().findViewById(R.id.facebook_icon).performClick();
        // the Facebook sign-in page; its answer after Facebook's login and Graph /me (Facebook's servers) is the profile
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FaceBookLogInDelegateActivity.class.getName(), page.getComponent().getClassName());
        // The profile goes back under the page's result key, the form the delegate page returns
        // after its own login.
        shadowOf(auth).receiveResult(page, Activity.RESULT_OK,
                new Intent().putExtra(FaceBookLogInDelegateActivity.paramResKey, new AuthData("facebook", "fb-77", "user_auth", "Fay")));
        GameRun.settle();
        assertBound("facebook", "fb-77", "Fay");
    }

    @Test
    public void line() throws Exception {
        // The Line SDK reads this static account. The finally clears it, so an exception in the
        // tap cannot leave an account behind for later tests.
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
        // The session id is the long 4242, and the bound id is expected as its decimal string
        // "4242".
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
        // The auth code is the only input here; the expected id and nick are both built from it.
        // The provider is passed as "TikTok" so that the login type is checked in that case and
        // the id under "tiktok".
        AuthApi.setAuthCode("tt-code-7");
        try {
            tap(R.id.tiktok_icon);
        } finally {
            AuthApi.setAuthCode(null);
        }
        assertBound("TikTok", "tiktok-tt-code-7", "TikTok tt-code-7");
    }

    @Test
    public void withoutAnAnswerNobodyLogsIn() {
        // no Google Play services on this device
        later();
        tap(R.id.google_icon);
        // No sign-in result is delivered here, unlike the google test, so the toast is the failure
        // text followed by the code.
        assertEquals(text(R.string.mythic_login_auth_failure) + "failed code=8", ShadowToast.getTextOfLatestToast());

        // no Twitter account given
        later();
        tap(R.id.twitter_icon);
        assertEquals("Authorization failed, request was canceled.", ShadowToast.getTextOfLatestToast());

        // TikTok: the user declines
        later();
        tap(R.id.tiktok_icon);
        assertEquals(text(R.string.mythic_error_code_with_error_description, "access_denied", "The user canceled the authorization"),
                ShadowToast.getTextOfLatestToast());

        // After all three failures the session is still logged out, the login page is still on top
        // and the game got no message.
        assertTrue(AuthInfo.isLoginOut());
        assertTrue(GameRun.top() instanceof AuthActivity);
        assertTrue(UnityPlayer.sentMessages.isEmpty());
    }
}
