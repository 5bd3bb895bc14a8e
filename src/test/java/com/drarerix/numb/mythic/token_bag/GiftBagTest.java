/*
 * Setup signs up, opens the user centre and goes to the gift bag tab. The tests then check the
 * banner and pack types, filtering by type, copying a pack's code to the clipboard, and the VIP
 * gate that sends a non-VIP user to the VIP tab. The centre and the bag page's root view are set
 * in setup and kept in fields that every test reads.
 */
package com.drarerix.numb.mythic.token_bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.drarerix.numb.mythic.Player;
import com.drarerix.numb.mythic.R;
import com.drarerix.numb.mythic.initiate.Numb;
import com.drarerix.numb.mythic.token_bag.sub_page.vip.VipFrameFragment;
import com.solsavio.NtModule;
import com.solsavio.jltx.GameRun;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The gift bag: banner, pack types, the packs of a type, receiving a code, the VIP gate. */
@RunWith(RobolectricTestRunner.class)
public class GiftBagTest {
    private Activity centre;
    private View page;

    @Before
    public void openGiftBag() throws Exception {
        GameRun.launch();
        NtModule.AppStartup("");
        Player.signUp();
        Numb.userEvent().enterUserCenter(UnityPlayer.currentActivity);
        centre = Centre.shown();
        Centre.tapTab(centre, R.string.mythic_gift_floating_gift_bag);
        page = Centre.page(centre).requireView();
    }

    @Test
    public void bannerTypesAndThePacksOfAType() {
        assertTrue(page.findViewById(R.id.mBanner).isShown());
        for (String type : new String[]{"All", "Newcomer", "Weekly", "VIP"}) Centre.text(page, type);
        Centre.text(page, "Newcomer pack");
        ((View) Centre.text(page, "Weekly").getParent()).performClick();
        // The wait lets the list change after the type tap. The newcomer pack is then gone, which
        // shows the list was filtered rather than added to.
        Player.later(900);
        Centre.text(page, "Weekly pack");
        assertNull(Player.text(page, "Newcomer pack"));
    }

    @Test
    public void aPacksCodeIsShownAndCopied() {
        Centre.row(page, "Newcomer pack").findViewById(R.id.cs_gb_item_get).performClick();
        GameRun.settle();
        // The pack's button opens a dialog, and the dialog's view with the same id shows the code.
        Dialog pop = ShadowDialog.getLatestDialog();
        TextView copy = pop.findViewById(R.id.cs_gb_item_get);
        String shown = String.valueOf(copy.getText());
        // The regex keeps the first word after "Code: ", so "Code: AB12 copy" gives "AB12". The
        // next check rebuilds the full label from that code, so a label in any other form fails
        // there.
        String code = shown.replaceAll("^Code: (\\S+) .*$", "$1");
        assertEquals(centre.getString(R.string.mythic_str_copy_conversion_code_1, code), shown);
        Player.toastWindow();   // the sign-up's toast would have ToastView drop the one checked
        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) centre.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the bare code, not the whole label, and the copy toast follows.
        assertEquals(code, String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
        assertEquals(centre.getString(R.string.mythic_july_copy), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVipPackAsksANonVipToOpenVipWhichShowsTheVipPage() {
        ((View) Centre.text(page, "VIP").getParent()).performClick();   // the VIP packs
        Player.later(900);
        Centre.row(page, "VIP monthly pack").findViewById(R.id.cs_gb_item_get).performClick();
        GameRun.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.vip_open).performClick();
        Player.later(500);
        // VIP is shown in the default menu, so the gate's open button moves the centre to the VIP
        // tab and its page.
        assertEquals("VIP", Centre.selectedTab(centre));
        assertTrue(Centre.page(centre) instanceof VipFrameFragment);
    }
}
