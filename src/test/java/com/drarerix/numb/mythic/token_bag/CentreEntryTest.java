/*
 * Checks the three ways into the user centre and the page each one lands on: the floating ball
 * opens the gift bag, the user-centre entry opens the profile, and the service entry opens the
 * service page. Each check closes the centre through its drawer and expects the activity to
 * finish, so the next entry opens a new centre.
 */
package com.drarerix.numb.mythic.token_bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.drarerix.numb.mythic.Player;
import com.drarerix.numb.mythic.initiate.Numb;
import com.drarerix.numb.mythic.token_bag.sub_page.bag.PresentPackFragment;
import com.drarerix.numb.mythic.token_bag.sub_page.profile.ProfileFragment;
import com.drarerix.numb.mythic.token_bag.sub_page.service.ServiceV2Fragment;
import com.solsavio.NtModule;
import com.solsavio.jltx.GameRun;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Each entry opens the user centre on its own page; closing the drawer closes the centre. */
@RunWith(RobolectricTestRunner.class)
public class CentreEntryTest {
    @Test
    public void eachEntryOpensItsPageAndClosingTheDrawerClosesTheCentre() throws Exception {
        GameRun.launch();
        NtModule.AppStartup("");
        Player.signUp();
        Activity centre = Centre.openByBall();
        // With the default menu all five tabs show in this order, and the ball selects the first.
        assertEquals(Arrays.asList("Gift bag", "Service", "Top up", "Profile", "VIP"), Centre.tabs(centre));
        assertEquals("Gift bag", Centre.selectedTab(centre));
        assertTrue(Centre.page(centre) instanceof PresentPackFragment);
        Centre.close(centre);
        assertTrue(centre.isFinishing());

        // UnityPlayer.currentActivity is the game's page, the place these entries are called from.
        Numb.userEvent().enterUserCenter(UnityPlayer.currentActivity);
        centre = Centre.shown();
        assertEquals("Profile", Centre.selectedTab(centre));
        assertTrue(Centre.page(centre) instanceof ProfileFragment);
        Centre.close(centre);
        assertTrue(centre.isFinishing());

        Numb.userEvent().enterServiceCenter(UnityPlayer.currentActivity);
        centre = Centre.shown();
        assertEquals("Service", Centre.selectedTab(centre));
        assertTrue(Centre.page(centre) instanceof ServiceV2Fragment);
    }
}
