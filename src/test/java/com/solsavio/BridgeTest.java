/*
 * Drives NtModule, the static entry points a Unity game calls, and checks what comes back:
 * messages recorded in UnityPlayer.sentMessages, role reports and sessions on the PlatformServer,
 * dialogs, the clipboard, permission requests and intents that leave the app. A test that reads
 * sentMessages or the server's report list takes its size first and compares only what was added
 * after that point, because the server is shared across the JVM. The @Before step starts the
 * server, launches the game activity and runs AppStartup. Tests needing a signed-in player call
 * Player.signUp, and GameRun.settle or idle follows any call whose effect is posted to the main
 * looper.
 */
package com.solsavio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drarerix.numb.mythic.Player;
import com.drarerix.numb.mythic.initiate.Numb;
import com.drarerix.numb.mythic.sso.AuthActivity;
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo;
import com.solsavio.jltx.GameRun;
import com.solsavio.jltx.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import platform.server.PlatformServer;

/** The Unity bridge (NtModule) as the game calls it, with the SDK behind it. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * Role fields without the step: tests splice in a step key and then substring(1), which drops
     * this string's opening brace.
     */
    private static final String ROLE = "{\"roleId\":\"r7\",\"roleName\":\"Hero\",\"roleLevel\":\"12\",\"zoneName\":\"East\",\"zoneId\":\"3\"}";
    private PlatformServer server;
    private Activity game;

    @Before
    public void start() throws Exception {
        server = GameRun.server();
        // launch clears sentMessages, so each test's starting index counts only from what startup
        // itself sent.
        game = GameRun.launch().get();
        NtModule.AppStartup("");
    }

    /**
     * Flattens each message sent to Unity from index from onward into "object|method|argument", so
     * a test can assert the exact sequence with one list.
     */
    private static List<String> messages(int from) {
        List<String> out = new ArrayList<>();
        for (String[] m : UnityPlayer.sentMessages.subList(from, UnityPlayer.sentMessages.size())) out.add(String.join("|", m));
        return out;
    }

    /**
     * Runs only what is already queued on the main looper, without settle's wait for network
     * calls; used after dialog clicks whose handlers post to the looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startupThenExpiredSessionLogsTheGameOut() {
        int from = UnityPlayer.sentMessages.size();
        NtModule.AppStartup("{\"channel\":1}");
        // AppStartup forwards its argument unchanged to onAppStartup of the GameInit object.
        assertEquals(List.of("GameInit|onAppStartup|{\"channel\":1}"), messages(from));
        Player.signUp();
        List<Intent> heard = new ArrayList<>();
        // Registered with the local broadcast manager to count the session-expired broadcast.
        LocalBroadcastManager.getInstance(Numb.getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, new IntentFilter(AuthInfo.USER_OUT_OF_TOKEN));
        // From here on the server rejects this player's session, and the role report sent next
        // runs into it.
        server.expireSessions(AuthInfo.getUserid());
        from = UnityPlayer.sentMessages.size();

        NtModule.GameEvent("{\"step\":\"EnterGame\"," + ROLE.substring(1));
        GameRun.settle();

        // The rejected session gives exactly one message to Unity, onLogout, and also a logged-out
        // SDK and one broadcast.
        assertEquals(List.of("GameInit|onLogout|onLogout"), messages(from));
        assertTrue(Numb.userEvent().isLogOut());
        assertEquals(1, heard.size());
    }

    @Test
    public void gameEventsReportTheRole() {
        Player.signUp();
        String uid = AuthInfo.getUserid();
        int from = server.roleReports().size();
        // Five steps give only three reports, with states 1, 2 and 1; the other two steps send
        // nothing.
        for (String step : new String[]{"CreateRole", "SelectServer", "EnterGame", "ExitGame", "LevelUp"}) {
            NtModule.GameEvent("{\"step\":\"" + step + "\"," + ROLE.substring(1));
            // Settling after each step keeps the reports in the order the steps were sent.
            GameRun.settle();
        }
        List<Map<String, String>> reports = server.roleReports().subList(from, server.roleReports().size());
        assertEquals(3, reports.size());
        assertEquals("1", reports.get(0).get("state"));
        assertEquals("2", reports.get(1).get("state"));
        assertEquals("1", reports.get(2).get("state"));
        Map<String, String> r = reports.get(2);
        // The role JSON maps to report fields as roleName to name, zoneId to server, roleLevel to
        // level, roleId to gid and zoneName to area, with the user id added.
        assertArrayEquals(new String[]{uid, "Hero", "3", "12", "r7", "East"},
                new String[]{r.get("uid"), r.get("name"), r.get("server"), r.get("level"), r.get("gid"), r.get("area")});
    }

    @Test
    public void gameEventOfALoggedOutPlayerOpensTheLoginScreen() {
        // After logout, a game event opens the sign-in screen and sends no report to the server.
        NtModule.AuthLogout("");
        GameRun.settle();
        int from = server.roleReports().size();
        NtModule.GameEvent("{\"step\":\"CreateRole\"," + ROLE.substring(1));
        GameRun.settle();
        // The message argument prints the top activity if the assertion fails.
        assertTrue(String.valueOf(GameRun.top()), GameRun.top() instanceof AuthActivity);
        assertEquals(from, server.roleReports().size());
    }

    @Test
    public void purchaseFinishedIsToldOnceAfterABuy() {
        int from = UnityPlayer.sentMessages.size();
        // A finish with no buy before it sends nothing.
        NtModule.OnBuyProductFinished();
        NtModule.BuyProduct("{\"serverId\":\"3\",\"RoleId\":\"r7\",\"ProductId\":\"gem_60\",\"ItemName\":\"60 gems\","
                + "\"Mount\":6,\"RoleLevel\":12,\"RoleName\":\"Hero\",\"Order\":\"cp-1\"}");
        GameRun.settle();
        NtModule.OnBuyProductFinished();
        // Two more finishes after one buy still give a single onPurchaseSuccess, so only the first
        // finish after a buy is reported.
        NtModule.OnBuyProductFinished();
        assertEquals(List.of("GameInit|onPurchaseSuccess|onPurchaseSuccess"), messages(from));
    }

    @Test
    public void dialogButtonsAnswerTheNamedObject() {
        int from = UnityPlayer.sentMessages.size();
        // The last two arguments name the Unity object and method that receive the answer, 0 for
        // the negative button and 1 for the positive one.
        NtModule.ShowDialog("Quit?", "Leave the battle", "Yes", "No", "BattlePanel", "OnQuit");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Leave the battle", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        NtModule.ShowDialog("Saved", "Your game is saved", "OK", "", "BattlePanel", "OnSaved");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An empty negative label leaves that button hidden.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("BattlePanel|OnQuit|0", "BattlePanel|OnSaved|1"), messages(from));
    }

    @Test
    public void exitDialogEndsTheGameOnlyOnExit() {
        NtModule.showExitDialog();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button keeps the game running.
        assertFalse(game.isFinishing());
        NtModule.showExitDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The positive button, with the label the code sets, finishes the activity and kills the
        // process, which ShadowProcess records rather than ending the test JVM.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() {
        NtModule.OnDoCopy("account: c1 / pw123456");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label is fixed by the code, and the text is copied as given.
        assertEquals("官网账密", clipboard.getPrimaryClip().getDescription().getLabel().toString());
        assertEquals("account: c1 / pw123456", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void signalLevelIsTheLastOneSet() {
        NtModule.setBatteryLevel(0.8f);
        NtModule.setWifiLevel(3f);
        NtModule.setNetworkDataLevel(2f);
        assertEquals(0.8f, NtModule.GetBatteryLevel(), 0f);
        // Wi-Fi and mobile-data levels share one signal value, so GetSignalLevel gives the one set
        // last, here 2 from setNetworkDataLevel.
        assertEquals(2f, NtModule.GetSignalLevel(), 0f);
        assertFalse(NtModule.IsEmulator());
    }

    @Test
    public void permissionChecksAskWithTheirCodes() {
        Application app = RuntimeEnvironment.getApplication();
        // Denied first, so each check below answers false and asks for its permission.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        assertFalse(NtModule.checkRecordAudioPermission());
        // Each check has its own request code: 10 for audio, 16 for images, 13 for camera and 15
        // for network.
        assertRequested(10, Manifest.permission.RECORD_AUDIO);
        assertFalse(NtModule.checkPhotoPermission());
        assertRequested(16, Manifest.permission.READ_MEDIA_IMAGES);
        assertFalse(NtModule.checkCameraPermission());
        // The camera check shows an explaining dialog first, and only its Next button makes the
        // request, which also asks for READ_EXTERNAL_STORAGE.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_Next).performClick();
        assertRequested(13, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertFalse(NtModule.checkNetWorkPermission());
        // The network check explains through an AlertDialog, and its positive button asks for
        // network state along with INTERNET, even though INTERNET is already granted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertRequested(15, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET);

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NETWORK_STATE);
        // Once the permissions are granted, the checks return true and ask nothing.
        assertTrue(NtModule.checkRecordAudioPermission());
        assertTrue(NtModule.checkNetWorkPermission());
    }

    @Test
    public void deniedPermissionIsAskedAgainOrSentToSettings() {
        String[] audio = {Manifest.permission.RECORD_AUDIO};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // When a rationale is due, a denial opens a dialog whose positive button asks again with
        // the same code.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(audio[0], true);
        game.onRequestPermissionsResult(10, audio, denied);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertRequested(10, audio);

        String[] images = {Manifest.permission.READ_MEDIA_IMAGES};
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(images[0], true);
        game.onRequestPermissionsResult(16, images, denied);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertRequested(16, images);

        // With no rationale due, a denial instead sends the user to the app's details page in
        // Settings, which GameRun collects among intents leaving the app.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(audio[0], false);
        game.onRequestPermissionsResult(10, audio, denied);
        GameRun.settle();
        Intent settings = GameRun.outside.stream().filter(i -> Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(i.getAction()))
                .findFirst().orElseThrow();
        // The page is for this package, given as the data URI "package:" plus the package name.
        assertEquals("package:" + game.getPackageName(), settings.getDataString());
    }

    /**
     * Reads only the most recent request, so each assertion must directly follow the request it
     * checks.
     */
    private void assertRequested(int code, String... permissions) {
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(code, asked.requestCode);
        assertArrayEquals(permissions, asked.requestedPermissions);
    }

    @Test
    public void noNetworkPromptEndsTheProcess() {
        NtModule.noNetAndExit();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("OutLine and Exit", shadowOf(dialog).getMessage().toString());
        // exitOf gives null here, where the dialog only shows, and 0 below, where the positive
        // button ends the process with status 0.
        assertNull(Player.exitOf(() -> assertTrue(dialog.isShowing())));
        assertEquals(Integer.valueOf(0), Player.exitOf(() -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }));
    }
}
