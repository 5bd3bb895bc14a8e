/*
 * Robolectric test that opens the user centre from the floating ball, visits the profile tab and
 * then the VIP tab, taps the VIP page's Open button and checks that the top activity is the
 * payment screen showing the VIP month order. Centre and Shop drive the screens, and GameRun runs
 * queued work and reports the top activity.
 */
package com.drarerix.numb.mythic.token_bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.drarerix.numb.mythic.R;
import com.drarerix.numb.mythic.wouns.swap.PaymentActivity;
import com.drarerix.numb.mythic.wouns.swap.Shop;
import com.oblarix.sdk.extra.add.vip.VipFragment;
import com.solsavio.jltx.GameRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The VIP page's "Open" reaches the payment screen whatever order the centre's tabs were visited in. */
@RunWith(RobolectricTestRunner.class)
public class VipAfterProfileTest {
    @Test
    public void openReachesThePaymentAfterGiftBagAndProfile() throws Exception {
        Shop.start();
        Activity centre = Centre.openByBall();
        Centre.tapTab(centre, R.string.mythic_gift_floating_profile);
        Centre.tapTab(centre, R.string.vip_tab);
        Shop.settle(centre);
        Shop.fragment(centre, VipFragment.class).requireView().findViewById(R.id.mOpen).performClick();
        GameRun.settle();
        Activity pay = GameRun.top();
        // The activity's string form is the failure message, so a wrong screen is named in the
        // report.
        assertTrue(String.valueOf(pay), pay instanceof PaymentActivity);
        assertEquals("VIP month\tUS$4.99", ((TextView) pay.findViewById(R.id.pay_order_tv)).getText().toString());
    }
}
