/*
 * Checks the user centre's VIP tab. Before each test a new account is signed up, the centre is
 * opened on the vip_tab tab, and the shown VipFragment's view is kept in vip. One test walks from
 * choosing a plan, through the agreement dialog and the payment screen, to a server order. The
 * other follows the VIP gift link to the gifts tab.
 */
package com.drarerix.numb.mythic.wouns.swap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarerix.numb.mythic.R;
import com.drarerix.numb.mythic.wouns.cus_views.bottom_bar.BottomBar;
import com.oblarix.sdk.extra.add.vip.VipFragment;
import com.solsavio.jltx.GameRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import platform.server.PlatformServer;

/** User centre page 5, the VIP plans and their purchase. */
@RunWith(RobolectricTestRunner.class)
public class VipTest {
    private PlatformServer server;
    private Activity centre;
    /**
     * vip is the fragment's view, so lookups on it find only the VIP page's views and not those of
     * other tabs in the centre.
     */
    private View vip;

    @Before
    public void start() throws Exception {
        server = GameRun.server();
        Shop.start();
        centre = Shop.openCentreTab(R.string.vip_tab);
        vip = Shop.fragment(centre, VipFragment.class).requireView();
    }

    @Test
    public void choosePlanReadAgreementAndOpen() {
        RecyclerView plans = vip.findViewById(R.id.mList);
        // Two plans are listed, and the first is shown as chosen at the monthly price.
        assertEquals(2, plans.getAdapter().getItemCount());
        assertEquals("US$4.99/month", ((TextView) vip.findViewById(R.id.mPrice)).getText().toString());
        // The row view exists because openCentreTab laid the screen out. Shop.settle lays it out
        // again before the new price is read.
        plans.getChildAt(1).performClick();
        Shop.settle(centre);
        assertEquals("US$49.99/year", ((TextView) vip.findViewById(R.id.mPrice)).getText().toString());

        TextView deals = vip.findViewById(R.id.mDealsTxt);
        ((Spanned) deals.getText()).getSpans(0, deals.length(), ClickableSpan.class)[0].onClick(deals);
        GameRun.settle();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        String url = shadowOf((WebView) agreement.findViewById(R.id.vip_deal_web)).getLastLoadedUrl();
        // The dialog's WebView loads the server's agreement page, and only the prefix before the
        // query is checked.
        assertTrue(url, url.startsWith(server.baseUrl() + "/vipAgreement.html?"));
        agreement.findViewById(R.id.vip_deal_close).performClick();
        GameRun.settle();
        assertFalse(agreement.isShowing());

        vip.findViewById(R.id.mOpen).performClick();
        GameRun.settle();
        Activity pay = GameRun.top();
        assertTrue(String.valueOf(pay), pay instanceof PaymentActivity);
        // The payment screen shows the yearly plan, so the plan chosen earlier carries into the
        // purchase.
        assertEquals("VIP year\tUS$49.99", ((TextView) pay.findViewById(R.id.pay_order_tv)).getText().toString());
        ListView list = pay.findViewById(R.id.mListView);
        // The first channel is picked by position. The order recorded is of kind vip with plan id
        // 2, the yearly amount and product, and it is not yet paid.
        list.performItemClick(null, 0, 0);
        pay.findViewById(R.id.pay_btn).performClick();
        GameRun.settle();
        List<PlatformServer.Order> orders = server.orders();
        PlatformServer.Order o = orders.get(orders.size() - 1);
        assertEquals("vip", o.kind);
        assertEquals("2", o.vipId);
        assertEquals("49.99", o.money);
        assertEquals("vip_year", o.productId);
        assertFalse(o.paid);
    }

    @Test
    public void vipGiftGoesToGiftsTab() {
        vip.findViewById(R.id.mVipGift).performClick();
        Shop.settle(centre);
        BottomBar bar = centre.findViewById(R.id.mBottomBar);
        // After the gift click, the bar's current item is the tab whose texts include the gift-bag
        // title.
        View tab = bar.getChildAt(bar.getCurrentItemPosition());
        assertTrue(Shop.texts(tab), Shop.texts(tab).contains(centre.getString(R.string.mythic_gift_floating_gift_bag)));
    }
}
