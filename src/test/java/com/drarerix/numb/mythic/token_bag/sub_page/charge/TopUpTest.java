/*
 * Robolectric tests of the charge tab's top-up flow, built on ChargePage. The first checks the
 * empty history, chooses amounts, attaches a receipt image picked through TestMedia and hands
 * over, then compares the transfer the platform server recorded and the new history row. The
 * second cycles the centre's pager through every tab before opening the top-up page again.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.charge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.drarerix.numb.mythic.R;
import com.drarerix.numb.mythic.token_bag.sub_page.service.TestMedia;
import com.drarerix.numb.mythic.wouns.swap.Shop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import platform.server.PlatformServer;

/** User centre page 3, "apply" → a top-up with a receipt image. Its own class: the SDK keeps the application of a class's first test, and the picked copy must lie in the files of the one running. */
@RunWith(RobolectricTestRunner.class)
public class TopUpTest extends ChargePage {
    @Test
    public void topUpWithReceipt() throws Exception {
        // A fresh account has no transfers, so the history shows the empty message.
        assertTrue(Shop.texts(history()).contains(centre.getString(R.string.mythic_july_no_msg)));
        assertEquals("Apply for top-up", ((Button) history().findViewById(R.id.main_apply_order)).getText().toString());

        View page = openCharge();
        assertEquals("ACC-1-0001", text(page, R.id.account));
        assertEquals("150 TWD", text(page, R.id.money));          // the first amount comes chosen
        tap(row(page, "10 USD").findViewById(R.id.add_num));
        // One 10 USD item is added to the chosen 5 USD one: 150 + 300 = 450 TWD, which is USD
        // 15.00 at 30 TWD to the dollar.
        assertEquals("450 TWD", text(page, R.id.money));
        assertEquals("USD 15.00", text(page, R.id.to_money));
        assertFalse(page.findViewById(R.id.mHandOver).isSelected());     // no receipt yet

        byte[] png = TestMedia.png();
        tap(page.findViewById(R.id.my_send_issue_pic));
        TestMedia.pick(centre, TestMedia.add("receipt.png", "image/png", png));
        Shop.settle(centre);
        tap(page.findViewById(R.id.mHandOver));

        List<PlatformServer.Transfer> transfers = server.transfers();
        PlatformServer.Transfer t = transfers.get(transfers.size() - 1);
        assertEquals("1", t.transferId);
        // Both chosen rows are listed in payIds, and money is the TWD total without its currency.
        assertEquals("1-1:1,1-2:1", t.payIds);
        assertEquals("450", t.money);
        // The server stores the picture under a path whose last segment names the uploaded file,
        // which must hold exactly the picked bytes.
        String pic = t.pics.substring(t.pics.lastIndexOf('/') + 1);
        assertArrayEquals(png, server.uploadedFile(pic));

        List<String> rows = table();                                 // back on the history page
        // The row is found by the transfer id with a T prefix, as the table draws it, beside its
        // total and its waiting state.
        assertTrue(rows.toString(), rows.contains("T" + t.id) && rows.contains("450 TWD") && rows.contains("Waiting"));
    }

    @Test
    public void applyOpensTheTopUpAfterThePagerRemovedThePage() {
        // Every other tab is visited before the charge tab comes back, and openCharge must still
        // reach a working top-up page.
        for (int tab : new int[]{R.string.vip_tab, R.string.mythic_gift_floating_service, R.string.mythic_gift_floating_profile, R.string.mythic_gift_floating_charge}) {
            Shop.tapTab(centre, tab);
        }
        assertEquals("150 TWD", text(openCharge(), R.id.money));
    }
}
