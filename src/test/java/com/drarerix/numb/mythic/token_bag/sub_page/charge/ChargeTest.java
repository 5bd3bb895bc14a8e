/*
 * Robolectric tests on the user centre's charge tab, built on ChargePage's setup. They cover
 * choosing the second account type and copying its account, a custom amount entered through the
 * number popup, item count limits and the plus and minus rules, and the history list's first page,
 * load more and refresh. Results are read from the page's text views, the clipboard and the
 * platform server's transfer list.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarerix.numb.mythic.R;
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo;
import com.drarerix.numb.mythic.wouns.swap.Shop;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** User centre page 3, the top-up page's account types, amounts and the top-up history. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest extends ChargePage {
    @Test
    public void accountTypeCopyAndCustomAmount() {
        View page = openCharge();
        RecyclerView types = page.findViewById(R.id.accountTypeList);
        // The second account type switches the account and the currency to HKD; 39 HKD beside USD
        // 5.00 gives 7.8 HKD to the dollar.
        tap(types.getChildAt(1));
        assertEquals("ACC-2-0001", text(page, R.id.account));
        assertEquals("39 HKD", text(page, R.id.money));
        assertEquals("USD 5.00", text(page, R.id.to_money));

        page.findViewById(R.id.gift_bag_charge_copy).performClick();
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ACC-2-0001", cm.getPrimaryClip().getItemAt(0).getText().toString());

        tap(row(page, "Custom"));
        assertEquals("78.99", type("78.999"));          // two decimals at most
        Shop.settle(centre);
        assertEquals("78.99", ((TextView) row(page, "Custom").findViewById(R.id.mValueTv)).getText().toString());
        // The custom 78.99 adds to the 39 HKD already chosen: 117.99 HKD, and 117.99 / 7.8 =
        // 15.127, shown as USD 15.13.
        assertEquals("117.99 HKD", text(page, R.id.money));
        assertEquals("USD 15.13", text(page, R.id.to_money));
    }

    @Test
    public void itemCountLimits() {
        View page = openCharge();
        tap(row(page, "5 USD").findViewById(R.id.num_text));
        assertEquals("1000000", type("10000000"));      // at most 10^6
        Shop.settle(centre);
        assertEquals("1000000", ((TextView) row(page, "5 USD").findViewById(R.id.num_text)).getText().toString());
        // On the default TWD account, a million of the 5 USD amount at 150 TWD each gives
        // 150000000 TWD.
        assertEquals("150000000 TWD", text(page, R.id.money));

        tap(row(page, "10 USD").findViewById(R.id.dis_num));   // an amount not chosen has nothing to take away
        assertEquals("0", ((TextView) row(page, "10 USD").findViewById(R.id.num_text)).getText().toString());
        assertEquals("150000000 TWD", text(page, R.id.money));
        tap(row(page, "10 USD").findViewById(R.id.add_num));
        tap(row(page, "10 USD").findViewById(R.id.dis_num));   // a chosen amount counts at least once
        assertEquals("1", ((TextView) row(page, "10 USD").findViewById(R.id.num_text)).getText().toString());
    }

    @Test
    public void historyRefreshAndLoadMore() {
        // Eleven applications with distinct pay ids, one more than the first page of the table
        // shows.
        for (int i = 0; i < 11; i++) applied("1-1:" + (i + 1));
        Shop.tapTab(centre, R.string.vip_tab);                  // the page loads again when shown again
        Shop.tapTab(centre, R.string.mythic_gift_floating_charge);
        String uid = AuthInfo.getUserid();
        // This user's transfers in server order, each drawn in the table as T followed by its id;
        // reversed below so the newest comes first, as the table lists them.
        List<String> ids = server.transfers().stream().filter(t -> t.uid.equals(uid)).map(t -> "T" + t.id).collect(java.util.stream.Collectors.toList());
        Collections.reverse(ids);
        List<String> rows = table();
        assertTrue(rows.containsAll(ids.subList(0, 10)));
        // The oldest of the eleven is not on the first page of ten.
        assertFalse(rows.contains(ids.get(10)));

        SmartRefreshLayout refresh = history().findViewById(R.id.refreshLayout);
        // Load more fetches the next page, after which all eleven are shown.
        refresh.autoLoadMore();
        Shop.animate(centre);
        assertTrue(table().containsAll(ids));

        applied("1-3:1");
        // A refresh reloads the first page only, so the new application appears and the oldest
        // falls off again.
        refresh.autoRefresh();
        Shop.animate(centre);
        rows = table();
        String newest = "T" + server.transfers().get(server.transfers().size() - 1).id;
        assertTrue(rows.contains(newest));
        assertFalse(rows.contains(ids.get(10)));
    }
}
