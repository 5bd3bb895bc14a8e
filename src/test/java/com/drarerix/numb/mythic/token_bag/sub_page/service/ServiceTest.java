package com.drarerix.numb.mythic.token_bag.sub_page.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarerix.numb.mythic.Player;
import com.drarerix.numb.mythic.R;
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.issue.IssueDetailFragment;
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.issue.IssueFragment;
import com.drarerix.numb.mythic.token_bag.sub_page.service.sub_page.issue.IssueSearchPanel;
import com.solsavio.jltx.GameRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The service page's contact rows and the FAQ (list, search, answer, vote). */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private Activity service;

    @Before
    public void start() throws Exception {
        Screens.signUp();
        service = Screens.openService();
    }

    private RecyclerView rows() {
        return Screens.page(service, ServiceV2Fragment.class).findViewById(R.id.mRecyclerView);
    }

    private static String clipboard() {
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return String.valueOf(cm.getPrimaryClip().getItemAt(0).getText());
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** Taps the contact row; its copy pop shows; tapping the pop's text closes it. */
    private String tapContactAndOpen(String row) {
        Screens.tapRow(rows(), row);
        Dialog pop = ShadowDialog.getLatestDialog();
        TextView copy = pop.findViewById(R.id.copy_txt);
        String shown = String.valueOf(copy.getText());
        copy.performClick();
        GameRun.settle();
        assertFalse(pop.isShowing());
        return shown;
    }

    @Test
    public void serviceRowsCopyContacts() {
        String shown = Screens.rows(rows());
        for (String name : new String[]{"Online service", "FAQ", "LINE", "Email", "WeChat"}) assertTrue(shown, shown.contains(name));
        Player.toastWindow();   // the sign-up's toast would have ToastView drop the one checked
        Screens.tapRow(rows(), "service@game.local");
        assertEquals("service@game.local", clipboard());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lineJumpsWhenInstalledWechatToastsWhenNot() {
        install("jp.naver.line.android");
        GameRun.outside.clear();
        assertEquals("Copied. Tap to open LINE", tapContactAndOpen("@game-line"));
        assertEquals("@game-line", clipboard());
        assertEquals("jp.naver.line.android", GameRun.outside.get(GameRun.outside.size() - 1).getComponent().getPackageName());

        Player.toastWindow();   // LINE's toast would have ToastView drop the one checked
        tapContactAndOpen("game_wechat");
        assertEquals("game_wechat", clipboard());
        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void faqListAnswerAndVote() {
        Screens.tapRow(rows(), "Common questions");
        RecyclerView faq = Screens.page(service, IssueFragment.class).findViewById(R.id.mRecyclerView);
        Screens.tapRow(faq, "I forgot my password");
        View detail = Screens.page(service, IssueDetailFragment.class);
        assertEquals("I forgot my password", ((TextView) detail.findViewById(R.id.mTitleTv)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.mDesTv)).getText().toString().contains("forgot password"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.mNoHelpful).getVisibility());

        detail.findViewById(R.id.main_helpful).performClick();
        GameRun.settle();
        // the answer is read again: the vote is kept and both buttons lock
        assertEquals(View.GONE, detail.findViewById(R.id.mNoHelpful).getVisibility());
        assertTrue(detail.findViewById(R.id.main_helpful).isSelected());
        assertFalse(detail.findViewById(R.id.main_helpful).isClickable());
    }

    /** The FAQ comes five questions a page; reaching the list's end loads the next page. */
    @Test
    public void faqListLoadsTheNextPage() {
        Screens.tapRow(rows(), "Common questions");
        RecyclerView faq = Screens.page(service, IssueFragment.class).findViewById(R.id.mRecyclerView);
        Screens.until(() -> Screens.rows(faq).contains("Can a guest keep the progress?"), "the FAQ's second page");
        String shown = Screens.rows(faq);
        assertTrue(shown, shown.contains("How do I bind my mobile?"));
        assertEquals(shown, shown.indexOf("Can a guest keep the progress?"), shown.lastIndexOf("Can a guest keep the progress?"));
    }

    @Test
    public void faqSearchOpensTheAnswer() {
        Screens.tapRow(rows(), "Common questions");
        View issues = Screens.page(service, IssueFragment.class);
        ((EditText) issues.findViewById(R.id.mSearchTv)).setText("forgot");
        GameRun.settle();
        ListView found = issues.findViewById(R.id.mContainer).findViewById(R.id.mListView);
        assertEquals(1, found.getAdapter().getCount());
        Screens.tapRow(found, "I forgot my password");
        View detail = Screens.page(service, IssueDetailFragment.class);
        assertEquals("I forgot my password", ((TextView) detail.findViewById(R.id.mTitleTv)).getText().toString());
        assertEquals("", ((EditText) issues.findViewById(R.id.mSearchTv)).getText().toString());

        // no match: the panel closes by itself
        ((EditText) issues.findViewById(R.id.mSearchTv)).setText("zzz");
        GameRun.settle();
        assertEquals(null, issues.findViewById(R.id.mContainer).findViewById(R.id.mListView));
    }
}
