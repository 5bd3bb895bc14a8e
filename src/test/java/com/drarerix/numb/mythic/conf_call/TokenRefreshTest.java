/*
 * Registers an account at the server and saves its login as an earlier run would, then gives it
 * VIP on the server only. Launching must refresh the saved user from the server. The login call
 * must then report the saved token and user id to Unity, and the floating ball must appear after a
 * short wait.
 */
package com.drarerix.numb.mythic.conf_call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.blankj.utilcode.util.GsonUtils;
import com.drarerix.numb.mythic.Player;
import com.drarerix.numb.mythic.opening.floats.KKIconFloatView;
import com.drarerix.numb.mythic.wouns.variables.VarHolder;
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo;
import com.drarerix.numb.mythic.wouns.variables.models.AuthUser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solsavio.NtModule;
import com.solsavio.jltx.GameRun;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.server.PlatformServer;

/** A login kept from an earlier run: the token is refreshed as the game comes up, and the ball shows. */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {
    @Test
    public void restoredLoginIsRefreshedAndGetsTheBall() throws Exception {
        PlatformServer server = GameRun.server();
        VarHolder holder = VarHolder.getInstance();
        AuthUser saved = GsonUtils.fromJson(Player.registerAtServer(server, holder.getGameId(), holder.getGameKey(),
                "r" + System.nanoTime() % 1_000_000_000L), AuthUser.class);
        AuthInfo.saveLogInUser(saved);   // left on the device by an earlier run
        // VIP is set on the server's user record, not on the saved copy, so a VIP index of 1 after
        // launch shows the refresh reached the server.
        for (PlatformServer.User u : server.users()) {
            // 86,400,000 ms is one day, so VIP stays current for the whole test.
            if (u.uid.equals(saved.getUserid())) u.vipUntil = System.currentTimeMillis() + 86_400_000L;   // VIP bought since
        }

        GameRun.launch();
        assertEquals(1, AuthInfo.getLogInUser().getVipIndex());
        NtModule.AppStartup("");
        NtModule.AuthLogin("");
        // The newest Unity message is taken as the login reply: index 1 holds the method name and
        // index 2 the JSON body.
        String[] login = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("onSDKLoginSucess", login[1]);
        JsonObject sent = JsonParser.parseString(login[2]).getAsJsonObject();
        assertEquals(saved.getTk(), sent.get("Token").getAsString());
        // SessionID carries JSON text of its own, which is parsed a second time to read userid.
        assertEquals(saved.getUserid(), JsonParser.parseString(sent.get("SessionID").getAsString()).getAsJsonObject().get("userid").getAsString());

        // 600 ms on the main looper lets delayed steps run before the ball is looked for.
        Player.later(600);
        assertNotNull("no floating ball for the restored login", Player.floating(KKIconFloatView.class));
    }
}
