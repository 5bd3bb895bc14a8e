/*
 * Shared setup and helpers for the top-up tests. Before each test it takes the platform server
 * from GameRun, points the SDK's application holders at this test's application, starts the shop
 * and opens the user centre's charge tab into centre, the activity every helper searches and
 * settles. Subclasses use openCharge to go from the history page through the how-to dialog to the
 * top-up page, row and type to work its grid and number popup, applied to post a top-up as the
 * page would, and table to read the history list.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.charge;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarerix.numb.mythic.R;
import com.drarerix.numb.mythic.token_bag.sub_page.service.Screens;
import com.drarerix.numb.mythic.wouns.swap.Shop;
import com.example.game.network.callback.ResultJavaHandler;
import com.example.game.network.ext.RequestExtKtKt;
import com.example.game.network.callback.FuelError;
import com.solsavio.jltx.GameRun;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import platform.server.PlatformServer;

/** The top-up tests' start (a fresh account on user centre page 3) and what they do on its pages. */
abstract class ChargePage {
    /**
     * The platform server the tests run against; the tests read recorded transfers and uploaded
     * files from it.
     */
    PlatformServer server;
    Activity centre;

    @Before
    public void start() throws Exception {
        server = GameRun.server();
        // Done before the shop starts, so SDK code reached during start-up sees this test's
        // application and not an earlier one.
        Screens.oneApplication();
        Shop.start();
        centre = Shop.openCentreTab(R.string.mythic_gift_floating_charge);
    }

    View history() {
        return Shop.fragment(centre, StoreExChangeV2Fragment.class).requireView();
    }

    /** "Apply" on the history page; returns the top-up page once its description is read. */
    View openCharge() {
        history().findViewById(R.id.main_apply_order).performClick();
        Shop.settle(centre);
        // The top-up page appears only after the how-to dialog's read button is tapped; the title
        // check makes sure the latest dialog is that one.
        Dialog des = ShadowDialog.getLatestDialog();
        assertEquals("How to top up", ((TextView) des.findViewById(R.id.mTitle)).getText().toString());
        des.findViewById(R.id.read_over).performClick();
        GameRun.settle();
        return Shop.fragment(centre, ChargeFragment.class).requireView();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The grid row whose title is this. */
    View row(View page, String title) {
        // Lays out first so the grid has bound its child rows; only children that exist are
        // searched, so a row laid out off screen is not found.
        Shop.layout(centre);
        RecyclerView grid = page.findViewById(R.id.mRecyclerView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView t = grid.getChildAt(i).findViewById(R.id.textMoney);
            if (t != null && title.contentEquals(t.getText())) return grid.getChildAt(i);
        }
        throw new AssertionError("no row " + title + " in " + Shop.texts(grid));
    }

    void tap(View v) {
        v.performClick();
        Shop.settle(centre);
    }

    /** Types into the number popup on top, key by key, and confirms; returns what the field held. */
    static String type(String keys) {
        Dialog pop = ShadowDialog.getLatestDialog();
        EditText input = pop.findViewById(R.id.mInput);
        // Cleared so the filter sees only these keys and not the popup's earlier value.
        input.setText("");
        for (char c : keys.toCharArray()) input.getText().insert(input.getSelectionEnd(), String.valueOf(c));
        // Read before confirming, so the result is what the filter let through, whatever the page
        // does with it afterwards.
        String typed = input.getText().toString();
        pop.findViewById(R.id.mSureTv).performClick();
        GameRun.settle();
        return typed;
    }

    /** An earlier top-up application of this user, sent as the top-up page sends one. */
    void applied(String payId) {
        // Same parameters the top-up page sends, with empty money and pic; a server failure fails
        // the test through failure.
        RequestExtKtKt.post("/payAddNew").addParam("transfer_id", "1").addParam("pay_id", payId).addParam("money", "").addParam("pic", "")
                .asyncJsonString(centre, false, new ResultJavaHandler<String>() {
                    public void onResult(String data) { }
                    public void onResultRaw(String raw) { }
                    public void failure(FuelError error) { throw new AssertionError(error.getMsg()); }
                    public void cancel() { }
                });
        // Settling runs the asynchronous request through before the test goes on.
        GameRun.settle();
    }

    List<String> table() {
        Shop.layout(centre);
        return Shop.drawn(history().findViewById(R.id.mTable));
    }

}
