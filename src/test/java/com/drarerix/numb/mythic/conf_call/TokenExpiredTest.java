/*
 * Saves on the device the login of an account registered straight at the server, then ends that
 * account's sessions on the server. The test then launches the game and expects the SDK to come up
 * logged out. A later login request must then show the login screen.
 */
package com.drarerix.numb.mythic.conf_call;

import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.GsonUtils;
import com.drarerix.numb.mythic.Player;
import com.drarerix.numb.mythic.initiate.Numb;
import com.drarerix.numb.mythic.sso.AuthActivity;
import com.drarerix.numb.mythic.wouns.variables.VarHolder;
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo;
import com.drarerix.numb.mythic.wouns.variables.models.AuthUser;
import com.solsavio.NtModule;
import com.solsavio.jltx.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import platform.server.PlatformServer;

/** A kept login whose session the server has ended is logged out by the token refresh. */
@RunWith(RobolectricTestRunner.class)
public class TokenExpiredTest {
    @Test
    public void expiredRestoredLoginIsLoggedOut() throws Exception {
        PlatformServer server = GameRun.server();
        VarHolder holder = VarHolder.getInstance();
        AuthUser saved = GsonUtils.fromJson(Player.registerAtServer(server, holder.getGameId(), holder.getGameKey(),
                "x" + System.nanoTime() % 1_000_000_000L), AuthUser.class);
        AuthInfo.saveLogInUser(saved);
        // Sessions end after the login is saved, so the stored token is already dead at launch.
        server.expireSessions(saved.getUserid());

        GameRun.launch();
        // Checked right after launch, before AppStartup, so the refresh on launch alone must have
        // logged out.
        assertTrue(Numb.userEvent().isLogOut());
        NtModule.AppStartup("");
        NtModule.AuthLogin("");
        GameRun.settle();
        // The message names the top activity when it is not AuthActivity.
        assertTrue(String.valueOf(GameRun.top()), GameRun.top() instanceof AuthActivity);
    }
}
