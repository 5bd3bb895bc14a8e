/*
 * Publishes a newer optional version on the test server, signs up, then pauses and resumes the
 * game activity so the prompt shows. Choosing "Update now" must send an ACTION_VIEW intent for the
 * server's download page. It then publishes version 102 as forced, logs in again and resumes. That
 * dialog must offer "Update now" with no "Not now" button.
 */
package com.drarerix.numb.mythic.iteration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.drarerix.numb.mythic.Player;
import com.solsavio.NtModule;
import com.solsavio.jltx.GameRun;
import com.solsavio.jltx.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import platform.server.PlatformServer;

/** A newer version announced at login is offered when the game comes back; a forced one cannot be declined. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {
    @Test
    public void newerVersionIsOfferedForDownload() throws Exception {
        PlatformServer server = GameRun.server();
        ActivityController<UnityPlayerActivity> game = GameRun.launch();
        NtModule.AppStartup("");
        server.publishVersion(101, false);
        Player.signUp();
        // The prompt is read only after pause().resume(): the test expects it when the game
        // returns to the front, not during login itself.
        game.pause().resume();
        View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(Player.text(prompt, "New version"));
        assertNotNull(Player.text(prompt, "Not now"));
        Player.text(prompt, "Update now").performClick();
        GameRun.settle();
        // The newest intent in GameRun.outside is taken as the one sent by the "Update now" click.
        Intent download = GameRun.outside.get(GameRun.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(server.baseUrl() + "/download.html", download.getDataString());

        server.publishVersion(102, true);
        Player.signUp();
        game.pause().resume();
        Dialog forced = ShadowDialog.getLatestDialog();
        assertNotNull(Player.text(forced.getWindow().getDecorView(), "Update now"));
        assertNull(Player.text(forced.getWindow().getDecorView(), "Not now"));
    }
}
