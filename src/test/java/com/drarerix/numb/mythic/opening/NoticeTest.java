package com.drarerix.numb.mythic.opening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.drarerix.numb.mythic.Player;
import com.drarerix.numb.mythic.R;
import com.drarerix.numb.mythic.opening.floats.KKNoticeFloating;
import com.drarerix.numb.mythic.wouns.variables.VarHolder;
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo;
import com.drarerix.numb.mythic.wouns.variables.models.AuthUser;
import com.solsavio.NtModule;
import com.solsavio.jltx.GameRun;
import com.solsavio.jltx.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import platform.server.PlatformServer;

/** After a login the game shows the login tip and the notice the token refresh brought. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    @Test
    public void loginTipAndNoticeShowOverTheGame() throws Exception {
        PlatformServer server = GameRun.server();
        VarHolder holder = VarHolder.getInstance();
        String kept = "n" + System.nanoTime() % 1_000_000_000L;
        AuthInfo.saveLogInUser(GsonUtils.fromJson(Player.registerAtServer(server, holder.getGameId(), holder.getGameKey(), kept), AuthUser.class));
        ActivityController<UnityPlayerActivity> game = GameRun.launch();   // the refresh brings the notice
        NtModule.AppStartup("");
        String name = Player.signUp();   // the player switches to a new account
        game.pause().resume();           // the login screen has closed: the game is in front again

        assertEquals("Welcome back, " + name, ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        KKNoticeFloating notice = Player.floating(KKNoticeFloating.class);
        assertNotNull("no notice", notice);
        assertEquals("Welcome to the game, " + kept + ".", ((TextView) notice.findViewById(R.id.m_notice_tv)).getText().toString().trim());
        View screen = GameRun.top().getWindow().getDecorView();
        int across = Math.max(screen.getWidth(), screen.getHeight());
        Player.drag(notice.findViewById(R.id.m_notice_tv), across, across / 3f);   // to the right edge
        Player.later(600);
        View window = notice.getRootView();
        int right = ((WindowManager.LayoutParams) window.getLayoutParams()).x + window.getWidth();
        assertTrue("the notice reaches " + right + " of " + across, right <= across);   // whole on the screen
        Player.tap(notice.findViewById(R.id.m_notice_btn));   // a finger's tap right after the drag closes it
        assertNull(Player.floating(KKNoticeFloating.class));
    }
}
