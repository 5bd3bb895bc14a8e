/*
 * Sets the server's menu before launch and checks how the centre applies it: the tab order and
 * hidden pages, the VIP gate with VIP hidden, and the single Service tab reached from the
 * logged-out login page. Each test then signs up or logs out on its own after the shared setup.
 */
package com.drarerix.numb.mythic.token_bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.drarerix.numb.mythic.Player;
import com.drarerix.numb.mythic.R;
import com.drarerix.numb.mythic.initiate.Numb;
import com.drarerix.numb.mythic.token_bag.sub_page.service.ServiceV2Fragment;
import com.solsavio.NtModule;
import com.solsavio.jltx.GameRun;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** The config menu orders the tabs and hides some, VIP hidden closes the VIP gate, a logged-out user gets Service only. */
@RunWith(RobolectricTestRunner.class)
public class CentreMenuRulesTest {
    @Before
    public void start() throws Exception {
        // profile first, store and VIP hidden
        GameRun.server().menu(new int[]{4, 0}, new int[]{1, 0}, new int[]{3, -1}, new int[]{2, 0}, new int[]{5, -1});
        // Launch and startup come after the menu is set, so the app starts against that menu.
        GameRun.launch();
        NtModule.AppStartup("");
    }

    @Test
    public void tabsFollowTheMenusOrderWithoutHiddenPages() {
        Player.signUp();
        Numb.userEvent().enterServiceCenter(UnityPlayer.currentActivity);
        Activity centre = Centre.shown();
        // Only the three pages left visible show, in the menu's order. Service stays selected even
        // though it is last, because the service entry selects Service wherever the menu places
        // it.
        assertEquals(Arrays.asList("Profile", "Gift bag", "Service"), Centre.tabs(centre));
        assertEquals("Service", Centre.selectedTab(centre));
        assertTrue(Centre.page(centre) instanceof ServiceV2Fragment);
    }

    @Test
    public void withVipHiddenTheVipGateOnlyTellsSo() {
        Player.signUp();
        Numb.userEvent().enterUserCenter(UnityPlayer.currentActivity);
        Activity centre = Centre.shown();
        Centre.tapTab(centre, R.string.mythic_gift_floating_gift_bag);
        View page = Centre.page(centre).requireView();
        ((View) Centre.text(page, "VIP").getParent()).performClick();   // the VIP packs
        Player.later(900);
        Centre.row(page, "VIP monthly pack").findViewById(R.id.cs_gb_item_get).performClick();
        GameRun.settle();
        Player.toastWindow();   // the sign-up's toast would have ToastView drop the one checked
        // In GiftBagTest the same button moves the centre to the VIP tab. With VIP hidden it only
        // toasts, and the selected tab stays Gift bag.
        ShadowDialog.getLatestDialog().findViewById(R.id.vip_open).performClick();
        Player.later(500);
        assertEquals(centre.getString(R.string.vip_open_not_yet), ShadowToast.getTextOfLatestToast());
        assertEquals("Gift bag", Centre.selectedTab(centre));
    }

    @Test
    public void aLoggedOutUserGetsTheServicePageOnly() {
        NtModule.AuthLogout("");
        GameRun.settle();
        NtModule.AuthLogin("");
        GameRun.settle();
        View other = GameRun.top().findViewById(R.id.rl_other_login);   // saved accounts show the account picker first
        if (other != null && other.isShown()) {
            other.performClick();
            GameRun.settle();
        }
        // The contact link on the login page opens the centre without a session. Only the Service
        // tab is listed, and the view mBottomFBar is gone.
        GameRun.top().findViewById(R.id.contact_sever).performClick();
        Activity centre = Centre.shown();
        assertEquals(Collections.singletonList("Service"), Centre.tabs(centre));
        assertEquals(View.GONE, centre.findViewById(R.id.mBottomFBar).getVisibility());
        assertTrue(Centre.page(centre) instanceof ServiceV2Fragment);
    }
}
