/*
 * Robolectric tests of a support ticket's live chat against the platform server. Before each test
 * a fresh account opens customer service, opens a ticket with a first message and waits for its
 * chat fragment, and the new ticket's workId is kept; after each test the game quits so the chat's
 * polling stops. Helpers read the message adapter's models, lay out and scroll to a message's row,
 * send text, and leave or reopen the chat from the ticket list. The tests cover text, emoji, image
 * and video messages, staff replies and read state, question cards, paging of history, the message
 * cache and dropping of repeated chat ids.
 */
package com.drarerix.numb.mythic.token_bag.sub_page.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.drarerix.numb.mythic.R;
import com.drarerix.numb.mythic.data_base.LitePalHelper;
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.my_issue_history.MyHistoryFragment;
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.my_issue_history.MyIssueSendFragment;
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.OnLineFragment;
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.bean.ChatListBean;
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.OnLineMsgListFragment;
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean;
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMoreMsgBean;
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.bean.UserMsgImgBean;
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.on_line.msg_list.util.DataRepository;
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo;
import com.solsavio.jltx.GameRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jzvd.Jzvd;
import platform.server.PlatformServer;

/** The live chat of a ticket. */
@RunWith(RobolectricTestRunner.class)
public class OnLineChatTest {
    private PlatformServer server;
    private Activity service;
    /**
     * Id of the ticket opened in start; the server's chat calls use it, and the ticket list shows
     * it as W followed by the id.
     */
    private String workId;

    /** A fresh account opens a ticket; its chat is on screen. */
    @Before
    public void start() throws Exception {
        server = GameRun.server();
        Screens.signUp();
        service = Screens.openService();
        // The Open a ticket row leads to the ticket list, whose hand-over button opens the form;
        // the form's own hand-over button then sends it.
        Screens.tapRow((RecyclerView) Screens.page(service, ServiceV2Fragment.class).findViewById(R.id.mRecyclerView), "Open a ticket");
        Screens.page(service, MyHistoryFragment.class).findViewById(R.id.history_hand_over).performClick();
        GameRun.settle();
        View form = Screens.page(service, MyIssueSendFragment.class);
        ((EditText) form.findViewById(R.id.mInputEd)).setText("My gold is gone");
        form.findViewById(R.id.history_hand_over).performClick();
        // The chat fragment does not appear after a single settle, so the looper is run repeatedly
        // until it exists, failing after 20 s.
        Screens.until(() -> Screens.fragment(service, OnLineMsgListFragment.class) != null, "the ticket's chat");
        List<PlatformServer.Ticket> all = server.tickets();
        // The newest ticket on the server is the one just opened.
        workId = all.get(all.size() - 1).workId;
    }

    /** The chat polls the server until its screen is gone: the game closes after each test. */
    @After
    public void close() {
        GameRun.quit();
    }

    private View chat() {
        return Screens.page(service, OnLineFragment.class);
    }

    private RecyclerView messages() {
        return Screens.page(service, OnLineMsgListFragment.class).findViewById(R.id.mRecyclerView);
    }

    @SuppressWarnings("unchecked")
    private List<String> contents() {
        List<String> ls = new ArrayList<>();
        // Read from the adapter's data and not from the drawn rows, so messages scrolled off
        // screen count too, in list order.
        for (OnLineMsgBean m : ((BaseQuickAdapter<OnLineMsgBean, ?>) messages().getAdapter()).getData()) ls.add(m.mChatModel.content);
        return ls;
    }

    /** The message row (laid out, scrolled into view) whose model has this content. */
    private View row(String content) {
        List<String> all = contents();
        int index = all.indexOf(content);
        assertTrue(content + " not in " + all, index >= 0);
        RecyclerView list = messages();
        // Adapter positions include header views, so the header count is added to the data index;
        // with one header, index 0 is position 1.
        int position = index + ((BaseQuickAdapter<?, ?>) list.getAdapter()).getHeaderLayoutCount();
        list.scrollToPosition(position);
        // Scrolling alone binds nothing; the layout makes the holder at that position exist, else
        // findViewHolderForAdapterPosition could return null.
        Screens.layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void send(String text) {
        ((EditText) chat().findViewById(R.id.mInputEd)).setText(text);
        chat().findViewById(R.id.sendMsg).performClick();
        GameRun.settle();
    }

    private void leaveChat() {
        chat().findViewById(R.id.mNavBack).performClick();
        GameRun.settle();
    }

    /** From my tickets (pulled to refresh), opens the ticket's chat again. */
    private void reopenChat() {
        View tickets = Screens.page(service, MyHistoryFragment.class);
        Screens.pullDown(tickets.findViewById(R.id.refreshLayout));
        // Refreshing first brings the list up to date with the server before the ticket's row is
        // looked for.
        Screens.tapRow((ListView) tickets.findViewById(R.id.mListView), "W" + workId);
    }

    private static String lastContent(List<java.util.Map<String, Object>> chat) {
        // The server's chat entries are maps, the newest last.
        return String.valueOf(chat.get(chat.size() - 1).get("content"));
    }

    @Test
    public void sendTextPollRepliesAndReadState() {
        send("Where is my gold?");
        assertEquals("Where is my gold?", lastContent(server.chatMessages(workId)));
        // A sent message clears the input.
        assertEquals("", ((TextView) chat().findViewById(R.id.mInputEd)).getText().toString());
        View mine = row("Where is my gold?");
        // Until staff act, the user's own message shows Unread.
        assertEquals("Unread", ((TextView) mine.findViewById(R.id.mReadingStatus)).getText().toString());

        server.staffReply(workId, "We are checking your order");
        // The reply and then the read state arrive only through the chat's polling of the server,
        // so each is awaited with until.
        Screens.until(() -> contents().contains("We are checking your order"), "the reply");
        Screens.until(() -> "Read".contentEquals(((TextView) row("Where is my gold?").findViewById(R.id.mReadingStatus)).getText()), "read state");
        assertEquals(Arrays.asList("Where is my gold?", "We are checking your order"), contents());
    }

    @Test
    public void sendEmoji() {
        chat().findViewById(R.id.emj_icon).performClick();
        GameRun.settle();
        // Any emoji will do: the first view of class EmojiImageView in the panel, found depth
        // first.
        View emoji = find(chat().findViewById(R.id.emojiView), "EmojiImageView");
        emoji.performClick();
        GameRun.settle();
        String typed = ((TextView) chat().findViewById(R.id.mInputEd)).getText().toString();
        // At least one code point, since an emoji can take more than one char.
        assertTrue(typed, typed.codePointCount(0, typed.length()) >= 1);
        chat().findViewById(R.id.sendMsg).performClick();
        GameRun.settle();
        assertEquals(typed, lastContent(server.chatMessages(workId)));
        assertTrue(contents().contains(typed));
    }

    @Test
    public void emojiBackspaceTakesTheWholeEmoji() {
        ((EditText) chat().findViewById(R.id.mInputEd)).setText("Hi");
        chat().findViewById(R.id.emj_icon).performClick();
        GameRun.settle();
        find(chat().findViewById(R.id.emojiView), "EmojiImageView").performClick();
        GameRun.settle();
        String typed = ((TextView) chat().findViewById(R.id.mInputEd)).getText().toString();
        // Hi plus one emoji is three code points, however many chars the emoji takes.
        assertEquals(typed, 3, typed.codePointCount(0, typed.length()));
        View backspace = described(chat().findViewById(R.id.emojiView), "Backspace");
        long t = android.os.SystemClock.uptimeMillis();
        // The key is driven by raw touch events, a down and an up 50 ms apart at the same point.
        backspace.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        backspace.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        GameRun.settle();
        // One backspace removes the whole emoji, not one char of it, leaving only Hi.
        assertEquals("Hi", ((TextView) chat().findViewById(R.id.mInputEd)).getText().toString());
    }

    /** The shown view with this content description (the emoji panel's backspace key). */
    private static View described(View v, String description) {
        // The root is laid out at each level of the search; the first match in depth-first order
        // is returned, or null when none has the description.
        Screens.layout(v);
        if (description.contentEquals(String.valueOf(v.getContentDescription()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = described(((ViewGroup) v).getChildAt(i), description);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View find(View v, String simpleName) {
        Screens.layout(v);
        // Matched by simple class name, so the emoji key's class is not referenced; the first
        // match depth first wins, or null.
        if (v.getClass().getSimpleName().equals(simpleName)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), simpleName);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void sendImageAndVideoThenOpenThem() throws Exception {
        chat().findViewById(R.id.july_up_load_img_v1).performClick();
        GameRun.settle();
        TestMedia.pick(service, TestMedia.add("shot.png", "image/png", TestMedia.png()));
        // Picking the file starts an upload and a send that finish later, so the test waits until
        // the server holds one message.
        Screens.until(() -> server.chatMessages(workId).size() == 1, "the image message");
        java.util.Map<String, Object> image = server.chatMessages(workId).get(0);
        // For this message contenttype is 1 and its content is the uploaded file's URL, which must
        // name a file the server stored.
        assertEquals("1", image.get("contenttype"));
        String imageUrl = String.valueOf(image.get("content"));
        assertTrue(server.uploadedFile(imageUrl.substring(imageUrl.lastIndexOf('/') + 1)) != null);

        chat().findViewById(R.id.july_up_load_video_v1).performClick();
        GameRun.settle();
        // Short bytes with an ftyp header, picked as video/mp4; the server must store them
        // unchanged.
        byte[] clip = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        TestMedia.pick(service, TestMedia.add("clip.mp4", "video/mp4", clip));
        Screens.until(() -> server.chatMessages(workId).size() == 2, "the video message");
        java.util.Map<String, Object> video = server.chatMessages(workId).get(1);
        assertEquals("2", video.get("contenttype"));
        // A video message keeps the file URL under video, while its row is found by content.
        String videoUrl = String.valueOf(video.get("video"));
        assertTrue(Arrays.equals(clip, server.uploadedFile(videoUrl.substring(videoUrl.lastIndexOf('/') + 1))));
        assertEquals(2, contents().size());

        // Tapping the image opens a preview dialog with a photo view; it is closed so the video's
        // player becomes the latest dialog.
        row(imageUrl).findViewById(R.id.mImg).performClick();
        GameRun.settle();
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        assertTrue(preview.findViewById(R.id.mPhotoView) != null);
        preview.findViewById(R.id.mClose).performClick();
        GameRun.settle();

        row(String.valueOf(video.get("content"))).findViewById(R.id.mVideo).performClick();
        GameRun.settle();
        Dialog player = ShadowDialog.getLatestDialog();
        Jzvd jzvd = player.findViewById(R.id.mGiftBagVideoPlayer);
        // The player gets the uploaded URL, loops, and has started preparing or playing.
        assertEquals(videoUrl, jzvd.jzDataSource.getCurrentUrl().toString());
        assertTrue(jzvd.jzDataSource.looping);
        assertTrue("state " + jzvd.state, jzvd.state == Jzvd.STATE_PREPARING || jzvd.state == Jzvd.STATE_PLAYING);
    }

    @Test
    public void questionCardOpensTheAnswer() {
        // The staff send a question card; its row shows the title My top-up has not arrived.
        server.staffQuestion(workId, "3");
        Screens.until(() -> contents().contains("My top-up has not arrived"), "the question card");
        row("My top-up has not arrived").findViewById(R.id.mPopTv).performClick();
        GameRun.settle();
        Dialog pop = ShadowDialog.getLatestDialog();
        assertEquals("My top-up has not arrived", ((TextView) pop.findViewById(R.id.mTitle)).getText().toString());
        assertTrue(((TextView) pop.findViewById(R.id.mContent)).getText().toString().contains("Open a ticket with your order number"));
    }

    /** A tap on a card while the list rebinds it (its place unknown until the next layout) is let go; no crash. */
    @Test
    public void tapOnACardBeingReboundIsLetGo() {
        server.staffQuestion(workId, "3");
        Screens.until(() -> contents().contains("My top-up has not arrived"), "the question card");
        View card = row("My top-up has not arrived").findViewById(R.id.mPopTv);
        // The latest dialog before the tap; if the tap opened one, the latest would be a different
        // object.
        Dialog before = ShadowDialog.getLatestDialog();
        messages().getAdapter().notifyDataSetChanged();   // as the list does when a page of history replaces its rows
        card.performClick();
        GameRun.settle();
        // The same dialog object, so the tap opened nothing, and the card's message is still
        // listed.
        assertTrue(before == ShadowDialog.getLatestDialog());
        assertTrue(contents().contains("My top-up has not arrived"));
    }

    /** Without a cache the chat shows the last page of history; pulling down prepends older messages in order. */
    @Test
    public void historyPagesOlderMessagesInOrder() {
        // The replies are sent after leaving, so no open chat polls them in and they arrive only
        // as history.
        leaveChat();
        List<String> replies = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            replies.add("reply " + i);
            server.staffReply(workId, "reply " + i);
        }
        reopenChat();
        // The last page holds ten messages: replies 3 to 12, indices 2 to 11.
        assertEquals(replies.subList(2, 12), contents());
        // Scrolled to the top so the pull reaches the swipe refresh instead of scrolling the list.
        messages().scrollToPosition(0);
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = Screens.page(service, OnLineMsgListFragment.class).findViewById(R.id.mSwipeRefreshLayout);
        Screens.pullDown(swipe);
        // The pull prepends the older two, giving all twelve in order; on failure the message
        // reports the refresh state and whether the list could still scroll up.
        assertEquals("refreshing " + swipe.isRefreshing() + ", list can scroll up " + messages().canScrollVertically(-1), replies, contents());
    }

    /** Leaving saves the messages; the chat opened again shows them from the cache, and polling adds none twice. */
    @Test
    public void leavingSavesCacheAndReopenShowsIt() {
        List<String> replies = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            replies.add("answer " + i);
            server.staffReply(workId, "answer " + i);
        }
        // While the chat is open its polling brings in all twelve replies.
        Screens.until(() -> contents().size() == 12, "all replies");
        leaveChat();
        reopenChat();
        // Reopened, the chat shows the saved twelve in order.
        assertEquals(replies, contents());
        server.staffReply(workId, "anything else?");
        // Exactly thirteen: the next reply is added once, and none of the cached twelve a second
        // time.
        Screens.until(() -> contents().size() == 13, "the next reply");
        assertEquals("anything else?", contents().get(12));
    }

    /**
     * A chat model with only the id, sender, kind and content set, as the repository and cache
     * tests need.
     */
    private static ChatListBean chat(String id, String userid, String type, String content) {
        ChatListBean c = new ChatListBean();
        c.chatId = id;
        c.userid = userid;
        c.contentType = type;
        c.content = content;
        return c;
    }

    /** A chat id seen once (in one batch or an earlier one) is not listed again; order is kept. */
    @Test
    public void messagesDeduplicatedByChatId() {
        DataRepository repository = new DataRepository();
        // Within one batch the second chat id 7 is dropped, and a and b keep their order.
        List<OnLineMsgBean> first = repository.addChatLs(Arrays.asList(
                chat("7", "0", "0", "a"), chat("8", AuthInfo.getUserid(), "0", "b"), chat("7", "0", "0", "a")));
        assertEquals(2, first.size());
        assertEquals("a", first.get(0).mChatModel.content);
        assertEquals("b", first.get(1).mChatModel.content);
        // The same repository drops 8, seen in the earlier call, and returns only 9, so seen ids
        // carry over between calls.
        List<OnLineMsgBean> second = repository.addChatLs(Arrays.asList(chat("8", AuthInfo.getUserid(), "0", "b"), chat("9", "0", "0", "c")));
        assertEquals(1, second.size());
        assertEquals("c", second.get(0).mChatModel.content);
    }

    /** The cache keeps each message's kind and content; saving under the same key replaces the earlier list. */
    @Test
    public void cacheRoundTrip() {
        // A key holding this ticket's id, so the saved list is tied to this test's ticket.
        String key = "OnLineMsgListFragment-test-" + workId;
        List<OnLineMsgBean> saved = Arrays.asList(
                OnLineMsgBean.onCreate(chat("1", AuthInfo.getUserid(), "1", "http://x/a.png")),
                OnLineMsgBean.onCreate(chat("2", "0", "3", "Question")));
        // Saved twice under one key; finding two entries and not four shows the second save
        // replaced the first.
        LitePalHelper.Companion.withLitePalHelper().saveOnLineMsg(key, saved);
        GameRun.settle();
        LitePalHelper.Companion.withLitePalHelper().saveOnLineMsg(key, saved);
        GameRun.settle();
        List<OnLineMsgBean> found = new ArrayList<>();
        // The lookup answers through a callback after other work runs, so results are collected
        // into found and awaited with until.
        LitePalHelper.Companion.withLitePalHelper().findOnLineMsg(key, ls -> {
            found.addAll(ls);
            return kotlin.Unit.INSTANCE;
        });
        Screens.until(() -> !found.isEmpty(), "the cache");
        assertEquals(2, found.size());
        // contentType 1 from the user comes back as an image bean and type 3 from staff as a
        // ServiceMoreMsgBean.
        assertTrue(found.get(0) instanceof UserMsgImgBean);
        assertEquals("http://x/a.png", found.get(0).mChatModel.content);
        assertTrue(found.get(1) instanceof ServiceMoreMsgBean);
        assertEquals("2", found.get(1).mChatModel.chatId);
    }
}
