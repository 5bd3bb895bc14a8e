package com.drarerix.numb.mythic.opening;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;

import com.drarerix.numb.mythic.Player;
import com.drarerix.numb.mythic.initiate.Numb;
import com.drarerix.numb.mythic.opening.floats.KKIconFloatView;
import com.drarerix.numb.mythic.token_bag.PresentPackActivity;
import com.solsavio.NtModule;
import com.solsavio.jltx.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK comes up with the game (game API and config fetched); the ball shows for a logged-in player and opens the user centre. */
@RunWith(RobolectricTestRunner.class)
public class FloatingBallTest {
    @Test
    public void ballOverTheGameOpensTheUserCentre() throws Exception {
        GameRun.launch();
        NtModule.AppStartup("");
        assertEquals(GameRun.server().baseUrl(), Numb.getConfigurator().getGameApiUrl().getUrl());   // fetched as the game came up
        assertNotNull(Numb.getConfigurator().getGameBackground());
        Player.later(600);
        assertNull(Player.floating(KKIconFloatView.class));   // logged out: no ball
        Player.signUp();
        Player.later(600);
        KKIconFloatView ball = Player.floating(KKIconFloatView.class);
        assertNotNull("no floating ball over the game", ball);
        int from = ((WindowManager.LayoutParams) ball.getRootView().getLayoutParams()).x;
        View screen = GameRun.top().getWindow().getDecorView();
        Player.drag(ball, Math.max(screen.getWidth(), screen.getHeight()) * 3 / 4f, 4);   // slowly: 4 px a move, under the touch slop
        Player.later(600);
        int to = ((WindowManager.LayoutParams) ball.getRootView().getLayoutParams()).x;
        assertTrue("the ball stayed at " + to, to > from);   // dragged across the middle, it snapped to the right edge
        Player.tap(ball);
        assertTrue(String.valueOf(GameRun.top()), GameRun.top() instanceof PresentPackActivity);
    }
}
