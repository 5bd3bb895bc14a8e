package com.drarerix.numb.mythic.token_bag.sub_page.charge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarerix.numb.mythic.R;
import com.drarerix.numb.mythic.token_bag.sub_page.service.TestMedia;
import com.drarerix.numb.mythic.wouns.swap.Shop;
import com.example.game.network.callback.ResultJavaHandler;
import com.example.game.network.ext.RequestExtKtKt;
import com.example.game.network.callback.FuelError;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.solsavio.jltx.GameRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import platform.server.PlatformServer;

/** Issue 8: user centre page 3, the top-up history and the top-up page. */
@RunWith(RobolectricTestRunner.class)
public class ChargeTest {
    private PlatformServer server;
    private Activity centre;

    @Before
    public void start() throws Exception {
        server = GameRun.server();
        Shop.start();
        centre = Shop.openCentreTab(R.string.mythic_gift_floating_charge);
    }

    private View history() {
        return Shop.fragment(centre, StoreExChangeV2Fragment.class).requireView();
    }

    /** "Apply" on the history page; returns the top-up page once its description is read. */
    private View openCharge() {
        history().findViewById(R.id.main_apply_order).performClick();
        Shop.settle(centre);
        Dialog des = ShadowDialog.getLatestDialog();
        assertEquals("How to top up", ((TextView) des.findViewById(R.id.mTitle)).getText().toString());
        des.findViewById(R.id.read_over).performClick();
        GameRun.settle();
        return Shop.fragment(centre, ChargeFragment.class).requireView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The grid row whose title is this. */
    private View row(View page, String title) {
        Shop.layout(centre);
        RecyclerView grid = page.findViewById(R.id.mRecyclerView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView t = grid.getChildAt(i).findViewById(R.id.textMoney);
            if (t != null && title.contentEquals(t.getText())) return grid.getChildAt(i);
        }
        StringBuilder dbg = new StringBuilder();
        for (View v = grid; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
            dbg.append(v.getClass().getSimpleName()).append(' ').append(v.getWidth()).append('x').append(v.getHeight()).append(" vis=").append(v.getVisibility()).append('\n');
        throw new AssertionError("no row " + title + " in " + Shop.texts(grid) + " count=" + grid.getAdapter().getItemCount() + "\n" + dbg);
    }

    private void tap(View v) {
        v.performClick();
        Shop.settle(centre);
    }

    /** Types into the number popup on top, key by key, and confirms; returns what the field held. */
    private static String type(String keys) {
        Dialog pop = ShadowDialog.getLatestDialog();
        EditText input = pop.findViewById(R.id.mInput);
        input.setText("");
        for (char c : keys.toCharArray()) input.getText().insert(input.getSelectionEnd(), String.valueOf(c));
        String typed = input.getText().toString();
        pop.findViewById(R.id.mSureTv).performClick();
        GameRun.settle();
        return typed;
    }

    /** An earlier top-up application of this user, sent as the top-up page sends one. */
    private void applied(String payId) {
        RequestExtKtKt.post("/payAddNew").addParam("transfer_id", "1").addParam("pay_id", payId).addParam("money", "").addParam("pic", "")
                .asyncJsonString(centre, false, new ResultJavaHandler<String>() {
                    public void onResult(String data) { }
                    public void onResultRaw(String raw) { }
                    public void failure(FuelError error) { throw new AssertionError(error.getMsg()); }
                    public void cancel() { }
                });
        GameRun.settle();
    }

    private List<String> table() {
        Shop.layout(centre);
        return Shop.drawn(history().findViewById(R.id.mTable));
    }

    @Test
    public void topUpWithReceipt() throws Exception {
        assertTrue(Shop.texts(history()).contains(centre.getString(R.string.mythic_july_no_msg)));
        assertEquals("Apply for top-up", ((Button) history().findViewById(R.id.main_apply_order)).getText().toString());

        View page = openCharge();
        assertEquals("ACC-1-0001", text(page, R.id.account));
        assertEquals("150 TWD", text(page, R.id.money));          // the first amount comes chosen
        tap(row(page, "10 USD").findViewById(R.id.add_num));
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
        assertEquals("1-1:1,1-2:1", t.payIds);
        assertEquals("450", t.money);
        String pic = t.pics.substring(t.pics.lastIndexOf('/') + 1);
        assertArrayEquals(png, server.uploadedFile(pic));

        List<String> rows = table();                                 // back on the history page
        assertTrue(rows.toString(), rows.contains("T" + t.id) && rows.contains("450 TWD") && rows.contains("Waiting"));
    }

    @Test
    public void accountTypeCopyAndCustomAmount() {
        View page = openCharge();
        RecyclerView types = page.findViewById(R.id.accountTypeList);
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
        assertEquals("150000000 TWD", text(page, R.id.money));

        tap(row(page, "10 USD").findViewById(R.id.dis_num));   // a chosen amount counts at least once
        assertEquals("1", ((TextView) row(page, "10 USD").findViewById(R.id.num_text)).getText().toString());
    }

    @Test
    public void historyRefreshAndLoadMore() {
        for (int i = 0; i < 11; i++) applied("1-1:" + (i + 1));
        Shop.tapTab(centre, R.string.vip_tab);                  // the page loads again when shown again
        Shop.tapTab(centre, R.string.mythic_gift_floating_charge);
        List<String> ids = server.transfers().stream().map(t -> "T" + t.id).collect(java.util.stream.Collectors.toList());
        Collections.reverse(ids);
        List<String> rows = table();
        assertTrue(rows.containsAll(ids.subList(0, 10)));
        assertFalse(rows.contains(ids.get(10)));

        SmartRefreshLayout refresh = history().findViewById(R.id.refreshLayout);
        refresh.autoLoadMore();
        Shop.animate(centre);
        assertTrue(table().containsAll(ids));

        applied("1-3:1");
        refresh.autoRefresh();
        Shop.animate(centre);
        rows = table();
        String newest = "T" + server.transfers().get(server.transfers().size() - 1).id;
        assertTrue(rows.contains(newest));
        assertFalse(rows.contains(ids.get(10)));
    }
}
