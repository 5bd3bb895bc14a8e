/*
 * Signs up, opens the user centre on its profile page and checks each row against the test server:
 * the header, renaming, cache size, switching account, binding Line and a mobile, a new password,
 * and the welcome message. The name and uid from sign-up identify the server record that user()
 * finds, so server-side effects are read straight from it. Rows push their own pages over the
 * tabs, and openRow finds them through Centre.pushed. Tests that check a toast call
 * Player.toastWindow first, and those that end the session expect the centre to finish.
 */
package com.drarerix.numb.mythic.token_bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.drarerix.numb.mythic.Player;
import com.drarerix.numb.mythic.R;
import com.drarerix.numb.mythic.initiate.Numb;
import com.drarerix.numb.mythic.token_bag.sub_page.profile.account_band.AccountBandSettingFragment;
import com.drarerix.numb.mythic.token_bag.sub_page.profile.account_setting.AccountSettingFragment;
import com.drarerix.numb.mythic.token_bag.sub_page.profile.password_setting.PasswordSettingFragment;
import com.drarerix.numb.mythic.token_bag.sub_page.profile.sys_msg.SysMsgFragment;
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.solsavio.NtModule;
import com.solsavio.jltx.GameRun;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import platform.server.PlatformServer;

/** The profile page: the user's header, account settings, cache, logout, binding, password, system messages. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Set in setup: the server, the signed-up name, its uid, the centre and the profile page's
     * root view.
     */
    private PlatformServer server;
    private String name;
    private String uid;
    private Activity centre;
    private View page;

    @Before
    public void openProfile() throws Exception {
        server = GameRun.server();
        GameRun.launch();
        NtModule.AppStartup("");
        name = Player.signUp();
        uid = AuthInfo.getUserid();
        Numb.userEvent().enterUserCenter(UnityPlayer.currentActivity);
        centre = Centre.shown();
        page = Centre.page(centre).requireView();
    }

    private PlatformServer.User user() {
        // Looks the user up by the uid kept at setup, so it still finds the record after renaming
        // changes its account.
        for (PlatformServer.User u : server.users()) if (u.uid.equals(uid)) return u;
        throw new AssertionError("no server user");
    }

    /** Taps the profile row with this title and returns the page it pushes. */
    private View openRow(String title, Class<? extends Fragment> type) {
        // performItemClick with the row's position fires the list's item listener; a click on the
        // row view alone would not.
        ListView list = page.findViewById(R.id.mListView);
        View row = Centre.row(page, title);
        list.performItemClick(row, list.getPositionForView(row), 0);
        // The wait lets the pushed page be added before it is looked up.
        Player.later(300);
        Fragment pushed = Centre.pushed(centre);
        assertTrue(String.valueOf(pushed), type.isInstance(pushed));
        return pushed.requireView();
    }

    @Test
    public void headerShowsTheUser() {
        assertEquals(user().nick, ((TextView) page.findViewById(R.id.mInfoUserName)).getText().toString());
        assertEquals(AuthInfo.getUserid(), ((TextView) page.findViewById(R.id.mInfoUserAccount)).getText().toString());
        for (String row : new String[]{"Account settings", "Password", "Account binding", "Customer service", "Clear cache"}) Centre.text(page, row);
    }

    @Test
    public void accountSettingsRenameTheAccount() {
        View settings = openRow("Account settings", AccountSettingFragment.class);
        // The settings page first shows the current account, the name that signUp returned. Saving
        // that name plus "x" with the password renames the account on the server.
        assertEquals(name, ((TextView) settings.findViewById(R.id.mAccountPri)).getText().toString());
        ((TextView) settings.findViewById(R.id.account_setting_input_account_new)).setText(name + "x");
        ((TextView) settings.findViewById(R.id.account_setting_pass_word)).setText("pw123456");
        Player.toastWindow();   // the sign-up's toast would have ToastView drop the one checked
        settings.findViewById(R.id.keep).performClick();
        GameRun.settle();
        assertEquals(centre.getString(R.string.mythic_account_setting_succeed), ShadowToast.getTextOfLatestToast());
        assertEquals(name + "x", user().account);
    }

    @Test
    public void clearingTheCacheShowsItsNewSize() {
        // back on the page later, the row shows the size of the pictures cached meanwhile
        Centre.tapTab(centre, R.string.mythic_gift_floating_gift_bag);
        Centre.tapTab(centre, R.string.mythic_gift_floating_profile);
        String before = cacheRowSize();
        // The size must not format as zero, so there is something to clear; otherwise the
        // comparison after the clear proves nothing.
        assertNotEquals(Formatter.formatFileSize(centre, 0), before);
        ListView list = page.findViewById(R.id.mListView);
        View row = Centre.row(page, "Clear cache");
        // Clicked through the list's item listener, as in openRow.
        list.performItemClick(row, list.getPositionForView(row), 0);
        GameRun.settle();
        // cleared, then refilled at once by the header's pictures of the refreshed page
        assertNotEquals(before, cacheRowSize());
    }

    private String cacheRowSize() {
        return ((TextView) Centre.row(page, "Clear cache").findViewById(R.id.mTitleEx)).getText().toString();
    }

    @Test
    public void switchingAccountLogsTheGameOut() {
        // Cleared so that the first message after the switch, at index 1, must be onLogout.
        UnityPlayer.sentMessages.clear();
        page.findViewById(R.id.mAccountSwitch).performClick();
        GameRun.settle();
        assertTrue(centre.isFinishing());
        assertTrue(Numb.userEvent().isLogOut());
        assertEquals("onLogout", UnityPlayer.sentMessages.get(0)[1]);
    }

    @Test
    public void aLineAccountIsBoundThenUnbound() {
        View binding = openRow("Account binding", AccountBandSettingFragment.class);
        // The Line id includes the signed-up name, so it is unique to this user.
        LineLoginApi.account = new LineProfile("U-bind-" + name, "Lina");
        try {
            // The same Line row binds when the account is unbound and unbinds when it is bound.
            // The server record's third-party map is checked after each step.
            Centre.row(binding, "Line").performClick();
            GameRun.settle();
            assertEquals("U-bind-" + name, user().third.get("line"));
            LineLoginApi.account = new LineProfile("U-bind-" + name, "Lina");   // unbinding signs in again
            Centre.row(binding, "Line").performClick();
            GameRun.settle();
            assertNull(user().third.get("line"));
        } finally {
            LineLoginApi.account = null;
        }
    }

    @Test
    public void aMobileIsBoundWithItsSmsCode() {
        View binding = openRow("Account binding", AccountBandSettingFragment.class);
        Centre.row(binding, "Mobile").performClick();
        GameRun.settle();
        // The mobile dialog is a child fragment of the binding page, found by its tag.
        View dialog = ((DialogFragment) Centre.pushed(centre).getChildFragmentManager().findFragmentByTag("AccountBandWithMobileDialog")).requireView();
        // Adding one million pads a non-negative remainder to six digits once the first digit is
        // dropped. For example, 4521 gives 1004521, then "004521", so the number is 0912004521.
        String mobile = "0912" + String.valueOf(System.nanoTime() % 1_000_000L + 1_000_000L).substring(1);
        ((TextView) dialog.findViewById(R.id.mobileTv)).setText(mobile);
        dialog.findViewById(R.id.btn_mobile_reg_code).performClick();
        GameRun.settle();
        ((TextView) dialog.findViewById(R.id.edt_mobile_reg_et)).setText(server.smsCode(mobile));
        Player.toastWindow();   // the sign-up's toast would have ToastView drop the one checked
        dialog.findViewById(R.id.btn_mobile_banding).performClick();
        GameRun.settle();
        assertEquals(centre.getString(R.string.mythic_str_binding_success_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(mobile, user().mobile);
    }

    @Test
    public void aNewPasswordAsksToLogInAgain() {
        View password = openRow("Password", PasswordSettingFragment.class);
        ((TextView) password.findViewById(R.id.password_setting_primary_pw)).setText("pw123456");
        ((TextView) password.findViewById(R.id.password_setting_new_pw)).setText("new654321");
        ((TextView) password.findViewById(R.id.password_setting_confirm_pw)).setText("new654321");
        Player.toastWindow();   // the sign-up's toast would have ToastView drop the one checked
        password.findViewById(R.id.keep).performClick();
        GameRun.settle();
        // A changed password ends the session. The test expects the log-in-again toast, the new
        // password on the server, the game logged out and the centre finishing.
        assertEquals(centre.getString(R.string.mythic_m_log_in_again), ShadowToast.getTextOfLatestToast());
        assertEquals("new654321", user().pass);
        assertTrue(Numb.userEvent().isLogOut());
        assertTrue(centre.isFinishing());
    }

    @Test
    public void systemMessagesListTheWelcome() {
        page.findViewById(R.id.mNotify).performClick();
        Player.later(300);
        Fragment pushed = Centre.pushed(centre);
        assertTrue(String.valueOf(pushed), pushed instanceof SysMsgFragment);
        // The welcome text names the nick read from the server record and the id read from the
        // session.
        View row = Centre.row(pushed.requireView(), "Welcome");
        Centre.text(row, "Welcome, " + user().nick + "! Your user id is " + AuthInfo.getUserid() + ".");
    }
}
