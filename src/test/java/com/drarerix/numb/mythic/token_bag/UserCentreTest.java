/*
 * Signs up in setup and checks how the centre behaves on its own. Tab taps and pager moves keep
 * each other in step, and the unread dots match the server's counts. A session that expires while
 * the centre is open sends the user back to login and tells the game of the logout.
 */
package com.drarerix.numb.mythic.token_bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.viewpager2.widget.ViewPager2;

import com.drarerix.numb.mythic.Player;
import com.drarerix.numb.mythic.R;
import com.drarerix.numb.mythic.initiate.Numb;
import com.drarerix.numb.mythic.sso.AuthActivity;
import com.drarerix.numb.mythic.token_bag.sub_page.bag.PresentPackFragment;
import com.drarerix.numb.mythic.token_bag.sub_page.service.ServiceV2Fragment;
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo;
import com.solsavio.NtModule;
import com.solsavio.jltx.GameRun;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user centre's tabs and pages, unread dots, and a session that ends while it is open. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    @Before
    public void signUp() throws Exception {
        GameRun.launch();
        NtModule.AppStartup("");
        Player.signUp();
    }

    @Test
    public void tabsAndPagerFollowEachOther() {
        Numb.userEvent().enterUserCenter(UnityPlayer.currentActivity);
        Activity centre = Centre.shown();
        Centre.tapTab(centre, R.string.mythic_gift_floating_gift_bag);
        assertTrue(Centre.page(centre) instanceof PresentPackFragment);
        ((ViewPager2) centre.findViewById(R.id.mViewPager)).setCurrentItem(1);
        GameRun.settle();
        assertEquals("Service", Centre.selectedTab(centre));
        assertTrue(Centre.page(centre) instanceof ServiceV2Fragment);
    }

    @Test
    public void unreadDotsShowTheServersUnreadCounts() {
        // the first opening fetches the read state, the next shows it
        Numb.userEvent().enterServiceCenter(UnityPlayer.currentActivity);
        Centre.close(Centre.shown());
        Numb.userEvent().enterServiceCenter(UnityPlayer.currentActivity);
        Activity centre = Centre.shown();
        assertTrue(Centre.dot(centre, R.string.mythic_gift_floating_profile));   // the welcome message is unread
        // The gift bag and service tabs show no dot, so the dots follow each page's own count.
        assertFalse(Centre.dot(centre, R.string.mythic_gift_floating_gift_bag));
        assertFalse(Centre.dot(centre, R.string.mythic_gift_floating_service));
    }

    @Test
    public void sessionEndingWhileOpenLeadsBackToLogin() throws Exception {
        Numb.userEvent().enterUserCenter(UnityPlayer.currentActivity);
        Activity centre = Centre.shown();
        // The session is expired on the server only. The tab tap that follows is what runs into
        // it.
        GameRun.server().expireSessions(AuthInfo.getUserid());
        // Cleared so that the first message after the tap must be the logout.
        UnityPlayer.sentMessages.clear();
        Centre.tapTab(centre, R.string.mythic_gift_floating_gift_bag);
        assertTrue(centre.isFinishing());
        assertTrue(String.valueOf(GameRun.top()), GameRun.top() instanceof AuthActivity);
        assertTrue(Numb.userEvent().isLogOut());
        assertEquals("onLogout", UnityPlayer.sentMessages.get(0)[1]);
    }
}
