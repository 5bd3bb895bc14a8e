/*
 * Exercises each login path the game can trigger through NtModule bridge calls. These are sign-up,
 * account and SMS login, password reset, guest login, the first-launch agreement, the
 * saved-accounts panel and dropdown, account switching and the policy pages. Each test starts
 * launched, started up and logged out, with UnityPlayer.sentMessages emptied. Static helpers stand
 * for the user's hands: they find the top panel, type, and click, then settle. assertGameLoggedIn
 * matches the last onSDKLoginSucess message against the user saved in AuthInfo.
 */
package com.drarerix.numb.mythic.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drarerix.numb.mythic.Player;
import com.drarerix.numb.mythic.R;
import com.drarerix.numb.mythic.initiate.Numb;
import com.drarerix.numb.mythic.internet.WebViewActivity;
import com.drarerix.numb.mythic.token_bag.PresentPackActivity;
import com.drarerix.numb.mythic.utils.country_code.CountryCodingV2;
import com.drarerix.numb.mythic.wouns.cus_views.abs_view_panel.ViewPanelRootView;
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo;
import com.solsavio.NtModule;
import com.solsavio.jltx.GameRun;
import com.solsavio.jltx.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import platform.server.PlatformServer;

/** Every way into the game's login, from the bridge call through the login screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    static PlatformServer server;

    /**
     * Logging out right after startup gives every test a logged-out SDK. Clearing sentMessages
     * last drops that logout message, so counts such as the one in accountLoginTellsTheGame start
     * at zero.
     */
    @Before
    public void start() throws Exception {
        server = GameRun.server();
        GameRun.launch();
        NtModule.AppStartup("");
        NtModule.AuthLogout("");
        GameRun.settle();
        UnityPlayer.sentMessages.clear();
    }

    // ---------------------------------------------------------------- the user's hands

    static Activity auth() {
        // Fails the test unless the login activity is in front, so id lookups made through it
        // target that screen.
        Activity top = GameRun.top();
        assertTrue("login screen on top, not " + top, top instanceof AuthActivity);
        return top;
    }

    /** The panel on top of the login screen. */
    static View panel() {
        // The root container holds a sequence of panel view holders, and the last one's content is
        // what the user sees. A click that pushes or pops a panel changes what this returns, so
        // callers compare it with assertSame.
        return ((ViewPanelRootView) auth().findViewById(R.id.mRootContainer)).getLastViewHolderContentView();
    }

    /**
     * Casts whatever view has the id to TextView, so it works for EditText fields too; the text is
     * set directly, with no key events.
     */
    static void type(View in, int id, String text) {
        ((TextView) in.findViewById(id)).setText(text);
    }

    /**
     * Asserting the view exists turns a wrong id into an assertion failure rather than a
     * NullPointerException. Settling afterwards lets the click's effects be seen on return.
     */
    static void click(View in, int id) {
        View v = in.findViewById(id);
        assertNotNull(v);
        v.performClick();
        GameRun.settle();
    }

    /** ToastView shows a toast only 2 s (of the JVM's clock) after the last one; saved logins are told apart by time. */
    static void later() {
        Player.toastWindow();
        // Moving the clock 3 s clears the 2 s gap, so the next toast is really shown and
        // ShadowToast reports its text rather than an older one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
    }

    static String text(int res, Object... args) {
        // Formats a string resource with the app's own resources, so expectations track the text
        // the screens use.
        return RuntimeEnvironment.getApplication().getString(res, args);
    }

    static Dialog dialog() {
        // getLatestDialog can still hand back a dialog that was dismissed, so isShowing decides
        // whether one is open.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The account tab of the main login panel. */
    static View accountTab() {
        View main = panel();
        ((RadioGroup) main.findViewById(R.id.cs_login)).check(R.id.btn_account_login_btn);
        GameRun.settle();
        return main.findViewById(R.id.mAccountLayout);
    }

    static String fresh(String prefix) {
        // The remainder keeps at most nine digits. For example, a nanoTime of 123456789012345
        // gives prefix + "789012345", so calls within one run give different names.
        return prefix + System.nanoTime() % 1_000_000_000L;
    }

    /** The game's login call on a device with saved accounts goes on from their panel to the main panel. */
    static void openLogin() {
        NtModule.AuthLogin("");
        GameRun.settle();
        // Only the saved-accounts panel has rl_other_login; with no saved accounts the main panel
        // is already on top and the click is skipped.
        if (panel().findViewById(R.id.rl_other_login) != null) click(panel(), R.id.rl_other_login);
    }

    /** Signs up a fresh account on the login screen; returns its name (password "pw123456"). */
    static String signUp() {
        openLogin();
        click(accountTab(), R.id.ll_register);
        View form = panel();
        String name = fresh("u");
        type(form, R.id.mAccountTv, name);
        type(form, R.id.ext_pass, "pw123456");
        type(form, R.id.cs_confirm_pass, "pw123456");
        ((CheckBox) form.findViewById(R.id.checkbox)).setChecked(true);
        click(form, R.id.cs_login);
        return name;
    }

    /** The login the game heard last: Token and SessionID of the saved user. */
    static void assertGameLoggedIn() throws Exception {
        assertFalse(AuthInfo.isLoginOut());
        // Only the newest message is checked, so earlier ones from the same test, such as
        // onLogout, do not matter.
        String[] last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("GameInit", last[0]);
        assertEquals("onSDKLoginSucess", last[1]);
        JSONObject login = new JSONObject(last[2]);
        assertEquals("success", login.getString("Error"));
        assertEquals(AuthInfo.getLogInUser().getTk(), login.getString("Token"));
        // SessionID is itself a JSON string, so it is parsed a second time to read its userid.
        assertEquals(AuthInfo.getUserid(), new JSONObject(login.getString("SessionID")).getString("userid"));
        assertTrue(GameRun.top() instanceof UnityPlayerActivity);
    }

    private PlatformServer.User serverUser() {
        // Linear search of the server's users for the uid saved on the device; it fails the test
        // if none matches.
        for (PlatformServer.User u : server.users()) if (u.uid.equals(AuthInfo.getUserid())) return u;
        throw new AssertionError("no server user " + AuthInfo.getUserid());
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void signUpLogsIn() throws Exception {
        String name = signUp();
        assertGameLoggedIn();
        assertEquals(name, serverUser().account);
    }

    @Test
    public void signUpChecksItsFields() {
        openLogin();
        click(accountTab(), R.id.ll_register);
        View form = panel();
        type(form, R.id.mAccountTv, fresh("u"));
        type(form, R.id.ext_pass, "pw123456");
        type(form, R.id.cs_confirm_pass, "pw654321");
        ((CheckBox) form.findViewById(R.id.checkbox)).setChecked(false);
        // The box is unticked and the passwords differ, yet only the agreement hint appears, so
        // the box is checked before the passwords.
        click(form, R.id.cs_login);
        assertEquals(text(R.string.mythic_tip), ShadowToast.getTextOfLatestToast());

        ((CheckBox) form.findViewById(R.id.checkbox)).setChecked(true);
        later();
        click(form, R.id.cs_login);
        assertEquals(text(R.string.mythic_str_password_unequal_hint), ShadowToast.getTextOfLatestToast());

        // An empty confirm field gives its own hint, different from the mismatch hint above.
        type(form, R.id.cs_confirm_pass, "");
        later();
        click(form, R.id.cs_login);
        assertEquals(text(R.string.mythic_str_comfirm_password_title), ShadowToast.getTextOfLatestToast());
        assertTrue(AuthInfo.isLoginOut());
        // After three refused attempts the register form is still the panel on top.
        assertSame(form, panel());
    }

    @Test
    public void accountLoginTellsTheGame() throws Exception {
        String name = signUp();
        NtModule.AuthLogout("");
        GameRun.settle();
        // Cleared after the logout, so the single message counted at the end is the answer to this
        // login.
        UnityPlayer.sentMessages.clear();

        openLogin();
        View account = accountTab();
        type(account, R.id.ext_account, name);
        type(account, R.id.ext_pass, "pw123456");
        // The login button turns selected once both fields hold text; accountLoginRules sees it
        // unselected while the password is empty.
        assertTrue(account.findViewById(R.id.btn_login).isSelected());
        click(account, R.id.btn_login);
        assertGameLoggedIn();
        assertEquals(name, serverUser().account);
        assertEquals(1, UnityPlayer.sentMessages.size());
    }

    @Test
    public void accountLoginRules() {
        String name = signUp();
        NtModule.AuthLogout("");
        GameRun.settle();
        openLogin();
        View account = accountTab();

        // an empty field: nothing happens
        type(account, R.id.ext_account, name);
        // Reset so that a toast left over from sign-up cannot satisfy the assertNull below.
        ShadowToast.reset();
        click(account, R.id.btn_login);
        assertFalse(account.findViewById(R.id.btn_login).isSelected());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(AuthInfo.isLoginOut());

        // the agreement box unchecked: its hint, no login
        type(account, R.id.ext_pass, "pw123456");
        ((CheckBox) panel().findViewById(R.id.checkbox)).setChecked(false);
        // Without this step the hint could fall inside the 2 s toast gap and go unshown.
        later();
        click(account, R.id.btn_login);
        assertEquals(text(R.string.mythic_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(AuthInfo.isLoginOut());

        // a wrong password: the server's message
        ((CheckBox) panel().findViewById(R.id.checkbox)).setChecked(true);
        type(account, R.id.ext_pass, "wrong-pass");
        later();
        click(account, R.id.btn_login);
        // The server's error text reaches the toast as it is.
        assertEquals("Wrong account or password", ShadowToast.getTextOfLatestToast());
        assertTrue(AuthInfo.isLoginOut());
        assertTrue(GameRun.top() instanceof AuthActivity);
        // Either nothing was sent or the last message is not a login success: a wrong password
        // must never reach the game as a login.
        assertTrue(UnityPlayer.sentMessages.isEmpty() || !"onSDKLoginSucess".equals(UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1)[1]));
    }

    /** Mobile tab: picks a dial code, asks for the SMS code (the button counts down), logs in with it; returns the number. */
    static String mobileLogin() {
        openLogin();
        View mobile = panel().findViewById(R.id.mMobileLayout);
        click(mobile, R.id.mCountryCode);
        ListView countries = dialog().findViewById(R.id.rv_country);
        // Scans the country list for the TW locale and clicks that row. The pick must close the
        // dialog and show +886 as the dial code.
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            if ("TW".equals(((CountryCodingV2) countries.getAdapter().getItem(i)).getLocale())) {
                countries.performItemClick(null, i, i);
                break;
            }
        }
        GameRun.settle();
        assertNull(dialog());
        assertEquals("+886", ((TextView) mobile.findViewById(R.id.tvCountryCode)).getText().toString());

        String number = fresh("9");
        type(mobile, R.id.mobileTv, number);
        click(mobile, R.id.btn_mobile_reg_code);
        // The test server returns the code it issued for this number, so the test can type it in.
        String code = server.smsCode(number);
        assertNotNull(code);
        TextView codeButton = mobile.findViewById(R.id.btn_mobile_reg_code);
        // Right after the request the button stops taking clicks, and its text shows a countdown
        // that the test expects to contain 59.
        assertFalse(codeButton.isClickable());
        assertTrue(codeButton.getText().toString(), codeButton.getText().toString().contains("59"));

        type(mobile, R.id.edt_mobile_reg_et, code);
        click(mobile, R.id.txt_mobile_verify_next);
        return number;
    }

    @Test
    public void mobileLoginWithSmsCode() throws Exception {
        String number = mobileLogin();
        assertGameLoggedIn();
        assertEquals(number, serverUser().mobile);
    }

    @Test
    public void forgetPasswordThenLogin() throws Exception {
        // The account is created by mobile login, so the reset finds it by phone number.
        String number = mobileLogin();
        NtModule.AuthLogout("");
        GameRun.settle();

        openLogin();
        click(accountTab(), R.id.ll_forget);
        View forget = panel();
        type(forget, R.id.mobileTv, number);
        click(forget, R.id.cs_auth_code_btn);
        String code = server.smsCode(number);
        assertNotNull(code);
        type(forget, R.id.cs_auth_code, code);
        type(forget, R.id.ext_pass, "new-pass-1");
        // The success toast must not fall inside the toast gap left by the earlier login.
        later();
        click(forget, R.id.cs_login);
        assertEquals(text(R.string.mythic_str_reset_password_success_hint), ShadowToast.getTextOfLatestToast());
        // Success pops the reset panel, so a different panel is now on top.
        assertTrue(panel() != forget);

        View account = accountTab();
        // The phone number serves as the account name on the account tab, together with the new
        // password.
        type(account, R.id.ext_account, number);
        type(account, R.id.ext_pass, "new-pass-1");
        click(account, R.id.btn_login);
        assertGameLoggedIn();
        assertEquals(number, serverUser().mobile);
    }

    /** Agrees in the agreement dialog when it shows (first launch). */
    static void agreeIfAsked() {
        Dialog d = dialog();
        // Only a dialog holding btn_agree counts, so any other dialog is left open.
        if (d != null && d.findViewById(R.id.btn_agree) != null) {
            d.findViewById(R.id.btn_agree).performClick();
            GameRun.settle();
        }
    }

    @Test
    public void guestLogin() throws Exception {
        openLogin();
        View guest = panel().findViewById(R.id.tv_other_login);
        // The guest entry must be visible on the main panel before it is tapped.
        assertEquals(View.VISIBLE, guest.getVisibility());
        click(panel(), R.id.tv_other_login);
        agreeIfAsked();
        click(panel(), R.id.btn_dialog_s);
        assertGameLoggedIn();
        // The test server names guest users starting with "Guest", which tells this account apart
        // from a signed-up one.
        assertTrue(serverUser().nick.startsWith("Guest"));
    }

    @Test
    public void agreementDialogOnFirstLaunch() {
        // Forces the first-launch state so a LINE tap must pass the agreement dialog.
        Numb.getConfigurator().firstLaunched(true);
        openLogin();
        View main = panel();
        CheckBox box = main.findViewById(R.id.checkbox);

        // With the box unticked the LINE icon shows only the tip hint and opens no dialog.
        box.setChecked(false);
        later();
        click(main, R.id.line_icon);
        assertEquals(text(R.string.mythic_tip), ShadowToast.getTextOfLatestToast());
        assertNull(dialog());

        box.setChecked(true);
        click(main, R.id.line_icon);
        Dialog alert = dialog();
        assertNotNull(alert);
        String content = ((TextView) alert.findViewById(R.id.tv_message_content)).getText().toString();
        // Only the end of the message is compared: the agreement content formatted with the
        // mythic_login_tip_2 text.
        assertTrue(content, content.endsWith(text(R.string.mythic_str_login_alert_dialog_content, text(R.string.mythic_login_tip_2))));
        // disagreeing closes the dialog: no sign-in, the login screen stays and may ask again
        alert.findViewById(R.id.btn_nu_agree).performClick();
        GameRun.settle();
        assertNull(dialog());
        // Disagreeing keeps the first-launch flag, which is why the next tap asks again.
        assertTrue(Numb.getConfigurator().isFirstLaunched());
        assertSame(auth(), GameRun.top());

        click(main, R.id.line_icon);
        assertNotNull(dialog());
        // Advanced before agreeing so the cancel toast from the LINE attempt is shown and
        // readable.
        later();
        agreeIfAsked();
        // Agreeing clears the first-launch flag.
        assertFalse(Numb.getConfigurator().isFirstLaunched());
        // agreed: the LINE sign-in ran (no LINE account on this device: cancelled)
        assertEquals(text(R.string.mythic_login_auth_cancle), ShadowToast.getTextOfLatestToast());

        // With the flag cleared, the LINE icon goes straight on and opens no dialog.
        click(main, R.id.line_icon);
        assertNull(dialog());
    }

    @Test
    public void savedAccountsPanel() throws Exception {
        String[] accounts = twoSavedAccounts();
        String first = accounts[0], second = accounts[1];
        UnityPlayer.sentMessages.clear();

        NtModule.AuthLogin("");
        GameRun.settle();
        View saved = panel();
        TextView name = saved.findViewById(R.id.tv_username);
        // The newest login, the second account, is preselected on the saved panel.
        assertEquals(second, name.getText().toString());

        // the dropdown lists the newest login first; picking the other one selects it
        click(saved, R.id.tv_username);
        ListView list = savedList();
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is built through the adapter to read its text. Passing it to performItemClick
        // selects the older account, which must close the popup and change the shown name.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(first, ((TextView) row.findViewById(R.id.login_oi_tv)).getText().toString());
        list.performItemClick(row, 1, 1);
        GameRun.settle();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals(first, name.getText().toString());

        click(saved, R.id.btn_login);
        assertGameLoggedIn();
        assertEquals(first, serverUser().account);

        // "other account" goes on to the main panel
        NtModule.AuthLogout("");
        GameRun.settle();
        NtModule.AuthLogin("");
        GameRun.settle();
        // mViewSwitcher is only on the main panel, so finding it proves the switch.
        click(panel(), R.id.rl_other_login);
        assertNotNull(panel().findViewById(R.id.mViewSwitcher));
    }

    @Test
    public void savedAccountsDeleted() {
        String first = twoSavedAccounts()[0];

        // the newest is deleted from the dropdown; it stays gone after the screen is closed
        NtModule.AuthLogin("");
        GameRun.settle();
        click(panel(), R.id.tv_username);
        ListView list = savedList();
        // Row 0 is the newest account; deleting it makes the older one the shown name.
        list.getAdapter().getView(0, null, list).findViewById(R.id.img_login_delete).performClick();
        GameRun.settle();
        assertEquals(first, ((TextView) panel().findViewById(R.id.tv_username)).getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        // Back from the saved panel closes the login screen and returns to the game.
        auth().onBackPressed();
        GameRun.settle();
        assertTrue(GameRun.top() instanceof UnityPlayerActivity);

        NtModule.AuthLogin("");
        GameRun.settle();
        click(panel(), R.id.tv_username);
        list = savedList();
        // Reopening lists a single entry, so the deletion was stored and did not just leave the
        // open list.
        assertEquals(1, list.getAdapter().getCount());
        // deleting the last one leads to the main panel
        list.getAdapter().getView(0, null, list).findViewById(R.id.img_login_delete).performClick();
        GameRun.settle();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // Deleting the last entry closes the dropdown and replaces the saved panel with the main
        // panel, and the saved list is empty.
        assertNotNull(panel().findViewById(R.id.mViewSwitcher));
        assertTrue(AuthInfo.getAccountList().isEmpty());
    }

    @Test
    public void savedAccountDeletedAboveTheChosenOne() throws Exception {
        String first = twoSavedAccounts()[0];

        // the older account is chosen, then the newer one listed above it is deleted
        NtModule.AuthLogin("");
        GameRun.settle();
        View saved = panel();
        click(saved, R.id.tv_username);
        ListView list = savedList();
        // The older account at index 1 is chosen first. Deleting index 0 then shifts it up, and
        // the chosen name must survive that shift and be the one that logs in.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        GameRun.settle();
        click(saved, R.id.tv_username);
        list = savedList();
        list.getAdapter().getView(0, null, list).findViewById(R.id.img_login_delete).performClick();
        GameRun.settle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        assertEquals(first, ((TextView) saved.findViewById(R.id.tv_username)).getText().toString());

        click(saved, R.id.btn_login);
        assertGameLoggedIn();
        assertEquals(first, serverUser().account);
    }

    @Test
    public void savedAccountsPageClosesOnATapOutside() {
        signUp();
        NtModule.AuthLogout("");
        GameRun.settle();
        NtModule.AuthLogin("");
        GameRun.settle();
        assertNotNull(panel().findViewById(R.id.tv_username));
        // mZone is looked up in the whole window, outside the panel; tapping it closes the login
        // screen.
        click(auth().getWindow().getDecorView(), R.id.mZone);
        assertTrue(GameRun.top() instanceof UnityPlayerActivity);
    }

    /** Two accounts signed up and logged out, the second one later; the saved list holds just these. */
    private static String[] twoSavedAccounts() {
        // Emptied first so the saved list holds only the two accounts made here.
        AuthInfo.setAccounts(new ArrayList<>());
        String first = signUp();
        NtModule.AuthLogout("");
        GameRun.settle();
        // Moving the clock gives the second login a later time, so it counts as the newest.
        later();
        String second = signUp();
        NtModule.AuthLogout("");
        GameRun.settle();
        return new String[] {first, second};
    }

    private static ListView savedList() {
        // The dropdown is the application's latest PopupWindow; asserting that it shows catches a
        // dropdown that never opened or has already closed.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop.getContentView().findViewById(R.id.mListView);
    }

    @Test
    public void alreadyLoggedInAnswersAtOnce() throws Exception {
        signUp();
        UnityPlayer.sentMessages.clear();
        NtModule.AuthLogin("");
        // Counted before settling: with a user already logged in, AuthLogin answers at once and no
        // login screen is needed.
        assertEquals(1, UnityPlayer.sentMessages.size());
        GameRun.settle();
        assertGameLoggedIn();
    }

    @Test
    public void switchAccountLogsOut() {
        signUp();
        UnityPlayer.sentMessages.clear();
        NtModule.SwitchAccount("");
        GameRun.settle();
        // SwitchAccount first tells the game onLogout. The AuthLogin after it must open the login
        // screen again, which auth() asserts.
        assertEquals("onLogout", UnityPlayer.sentMessages.get(0)[1]);
        assertTrue(AuthInfo.isLoginOut());
        NtModule.AuthLogin("");
        GameRun.settle();
        auth();
    }

    @Test
    public void policyAndServicePages() {
        openLogin();
        View main = panel();
        click(main, R.id.tv_policy);
        WebView page = panel().findViewById(R.id.web_view_frame);
        // The policy page opens as a panel inside the login screen; back returns to the very same
        // main panel.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("/policy.html?game=1001"));
        auth().onBackPressed();
        GameRun.settle();
        assertSame(main, panel());

        click(main, R.id.tv_server);
        page = panel().findViewById(R.id.web_view_frame);
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("/service.html?game=1001"));
    }

    @Test
    public void guestPanelAgreementPage() {
        openLogin();
        click(panel(), R.id.tv_other_login);
        agreeIfAsked();
        click(panel(), R.id.btn_mobile_reg_policy);
        Activity web = GameRun.top();
        assertTrue(web instanceof WebViewActivity);
        // From the guest panel the agreement opens WebViewActivity instead, and its URL travels in
        // the intent extras.
        assertTrue(web.getIntent().getExtras().toString(), web.getIntent().getExtras().toString().contains("/registerProtocol.html?game=1001"));
    }

    @Test
    public void contactLinkOpensTheUserCentre() {
        openLogin();
        // The contact link on the account tab leaves the login screen for the user centre
        // activity.
        click(accountTab(), R.id.contact_sever);
        assertTrue(GameRun.top() instanceof PresentPackActivity);
    }

    /**
     * Local wrapper for JUnit's assertSame, which the static imports above do not include.
     */
    private static void assertSame(Object a, Object b) {
        org.junit.Assert.assertSame(a, b);
    }
}
