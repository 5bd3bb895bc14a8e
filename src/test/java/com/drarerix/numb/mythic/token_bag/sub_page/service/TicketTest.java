package com.drarerix.numb.mythic.token_bag.sub_page.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarerix.numb.mythic.Player;
import com.drarerix.numb.mythic.R;
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.my_issue_history.MyHistoryFragment;
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.my_issue_history.MyIssueSendFragment;
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.OnLineFragment;
import com.example.game.network.callback.FuelError;
import com.example.game.network.callback.ResultJavaHandler;
import com.example.game.network.ext.RequestExtKtKt;
import com.solsavio.jltx.GameRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import platform.server.PlatformServer;

/** Send a ticket (text and images), find it in my tickets with its state, close and reopen it. */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {
    private PlatformServer server;
    private Activity service;

    @Before
    public void start() throws Exception {
        server = GameRun.server();
        Screens.signUp();
        service = Screens.openService();
        Screens.tapRow((RecyclerView) Screens.page(service, ServiceV2Fragment.class).findViewById(R.id.mRecyclerView), "Open a ticket");
    }

    /** On the new-ticket form: types the text, picks the images into the slots, sends. */
    private void sendTicket(String text, String... images) throws Exception {
        Screens.page(service, MyHistoryFragment.class).findViewById(R.id.history_hand_over).performClick();
        GameRun.settle();
        View form = Screens.page(service, MyIssueSendFragment.class);
        ((EditText) form.findViewById(R.id.mInputEd)).setText(text);
        RecyclerView slots = form.findViewById(R.id.mImageLs);
        for (int i = 0; i < images.length; i++) {
            Screens.layout(slots);
            slots.getChildAt(i).performClick();
            GameRun.settle();
            TestMedia.pick(service, TestMedia.add(images[i], "image/png", TestMedia.png()));
            int filled = i + 1;
            Screens.until(() -> filled(slots) == filled, "the picked image in its slot");
        }
        Player.toastWindow();   // the sign-up's toast would have ToastView drop the sending's, which is checked
        form.findViewById(R.id.history_hand_over).performClick();
        Screens.until(() -> Screens.fragment(service, OnLineFragment.class) != null, "the ticket's chat");
    }

    private static int filled(RecyclerView slots) {
        Screens.layout(slots);
        int n = 0;
        for (int i = 0; i < slots.getChildCount(); i++) if (slots.getChildAt(i).findViewById(R.id.mPic).getVisibility() == View.VISIBLE) n++;
        return n;
    }

    private PlatformServer.Ticket lastTicket() {
        List<PlatformServer.Ticket> all = server.tickets();
        return all.get(all.size() - 1);
    }

    private View chat() {
        return Screens.page(service, OnLineFragment.class);
    }

    /** Leaves the chat for my tickets; returns the first row's state label. */
    private String backToMyTickets() {
        chat().findViewById(R.id.mNavBack).performClick();
        GameRun.settle();
        ListView list = Screens.page(service, MyHistoryFragment.class).findViewById(R.id.mListView);
        return Screens.rowText(list, 0, R.id.stateName);
    }

    @Test
    public void sendTicketWithImages() throws Exception {
        sendTicket("My top-up of 6.00 has not arrived", "receipt1.png", "receipt2.png");
        assertEquals("Sent successfully", ShadowToast.getTextOfLatestToast());
        PlatformServer.Ticket ticket = lastTicket();
        assertEquals("My top-up of 6.00 has not arrived", ticket.content);
        assertEquals(2, ticket.media.size());
        for (String url : ticket.media) assertNotNull(url, server.uploadedFile(url.substring(url.lastIndexOf('/') + 1)));
        // the ticket's chat opens, waiting for service
        assertEquals(View.VISIBLE, chat().findViewById(R.id.july_end_up_service).getVisibility());
        assertEquals(View.GONE, chat().findViewById(R.id.july_service_go_on).getVisibility());
    }

    /** An earlier ticket of this user, sent as the new-ticket form sends one. */
    private void earlierTicket(String text) {
        RequestExtKtKt.post("/serviceWorkOrderAdd").addParam("content", text).addParam("media", "")
                .asyncJsonString(service, false, new ResultJavaHandler<String>() {
                    public void onResult(String data) { }
                    public void onResultRaw(String raw) { }
                    public void failure(FuelError error) { throw new AssertionError(error.getMsg()); }
                    public void cancel() { }
                });
        GameRun.settle();
    }

    @Test
    public void myTicketsLoadAgainFromTheFirstPageAfterAChatChangedOne() throws Exception {
        for (int i = 0; i < 11; i++) earlierTicket("Earlier problem " + i);
        View tickets = Screens.page(service, MyHistoryFragment.class);
        ListView list = tickets.findViewById(R.id.mListView);
        Screens.pullDown(tickets.findViewById(R.id.refreshLayout));
        list.setSelection(list.getAdapter().getCount() - 1);
        Screens.pullUp(tickets.findViewById(R.id.refreshLayout));
        assertEquals(11, list.getAdapter().getCount());             // both pages shown

        sendTicket("My gold is gone");
        PlatformServer.Ticket ticket = lastTicket();
        chat().findViewById(R.id.july_end_up_service).performClick();
        GameRun.settle();
        assertEquals("Finished", backToMyTickets());
        assertEquals("W" + ticket.workId, Screens.rowText(list, 0, R.id.orderNumTv));
        assertEquals(10, list.getAdapter().getCount());             // the first page again, nothing twice
    }

    @Test
    public void closeAndReopenTicket() throws Exception {
        sendTicket("I cannot log in on my tablet");
        PlatformServer.Ticket ticket = lastTicket();

        chat().findViewById(R.id.july_end_up_service).performClick();
        GameRun.settle();
        assertEquals("2", ticket.state);
        assertEquals(View.VISIBLE, chat().findViewById(R.id.july_service_go_on).getVisibility());
        assertEquals(View.VISIBLE, chat().findViewById(R.id.main_chat_over).getVisibility());
        assertEquals(View.GONE, chat().findViewById(R.id.sendMsg).getVisibility());
        assertEquals("Finished", backToMyTickets());
        ListView list = Screens.page(service, MyHistoryFragment.class).findViewById(R.id.mListView);
        assertEquals("W" + ticket.workId, Screens.rowText(list, 0, R.id.orderNumTv));
        assertEquals("Icannotloginonmytablet", Screens.rowText(list, 0, R.id.descriptionTv));

        Screens.tapRow(list, "W" + ticket.workId);
        chat().findViewById(R.id.july_service_go_on).performClick();
        GameRun.settle();
        assertEquals("1", ticket.state);
        assertEquals(View.VISIBLE, chat().findViewById(R.id.july_end_up_service).getVisibility());
        assertEquals(View.VISIBLE, chat().findViewById(R.id.sendMsg).getVisibility());
        assertEquals("Handling", backToMyTickets());
    }
}
