package com.drarerix.numb.mythic.token_bag.sub_page.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerix.numb.mythic.Player;
import com.drarerix.numb.mythic.R;
import com.drarerix.numb.mythic.initiate.Numb;
import com.drarerix.numb.mythic.token_bag.PresentPackActivity;
import com.drarerix.numb.mythic.wouns.swap.Shop;
import com.solsavio.NtModule;
import com.solsavio.jltx.GameRun;
import com.unity3d.player.UnityPlayer;

/** What the service tests do on screen: sign up, open the service page, find a page's views, tap rows. */
public final class Screens {
    private Screens() {
    }

    /** Starts the game, registers a fresh account on the login screen; returns the account name. */
    private static int tests;

    public static String signUp() throws Exception {
        // Debounce stamps (SystemClock) of earlier tests in this JVM lie ahead of this test's fresh clock: move past them.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(10L * ++tests));
        oneApplication();
        GameRun.launch();
        NtModule.AppStartup("");
        return Player.signUp();
    }

    /**
     * Each test has a new application; the SDK's two holders of "the application" (looked up once) are pointed at it,
     * and FileProvider forgets the storage roots it read from an earlier one, as a device has one application for the
     * SDK's whole life.
     */
    public static void oneApplication() {
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        org.robolectric.util.ReflectionHelpers.setStaticField(com.example.litepal.AppGlobals.class, "sApplication",
                org.robolectric.RuntimeEnvironment.getApplication());
        org.robolectric.util.ReflectionHelpers.setStaticField(com.drarerix.numb.mythic.album.global.AlbumAppGlobals.class, "sApplication",
                org.robolectric.RuntimeEnvironment.getApplication());
    }

    /** The SDK's entry to customer service (as the payment screen calls it); returns the service page's activity. */
    public static Activity openService() {
        Numb.userEvent().enterServiceCenter(UnityPlayer.currentActivity);
        GameRun.settle();
        Activity top = GameRun.top();
        assertTrue(String.valueOf(top), top instanceof PresentPackActivity);
        return top;
    }

    /** The view of the last added, shown fragment of this type in the activity. */
    public static View page(Activity activity, Class<? extends Fragment> type) {
        Fragment found = find(((FragmentActivity) activity).getSupportFragmentManager(), type);
        assertNotNull("no " + type.getSimpleName() + " shown", found);
        return found.requireView();
    }

    public static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        return type.cast(find(((FragmentActivity) activity).getSupportFragmentManager(), type));
    }

    private static Fragment find(FragmentManager fm, Class<? extends Fragment> type) {
        Fragment found = null;
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isAdded() && !f.isHidden() && f.getView() != null) found = f;
            Fragment child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) found = child;
        }
        return found;
    }

    /** Runs the looper until the condition holds (e.g. the next poll of the chat came in); fails after 20 s. */
    public static void until(java.util.function.BooleanSupplier done, String what) {
        long end = System.currentTimeMillis() + 20_000;
        GameRun.settle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            GameRun.settle();
        }
    }

    /** The user pulls the view down (pull to refresh) and lets go; the release animation runs out. */
    public static void pullDown(View v) {
        pull(v, 1);
    }

    /** The user pulls the view up at its end (load more) and lets go. */
    public static void pullUp(View v) {
        pull(v, -1);
    }

    /** A pull of 12 moves of 70 px, down (1) from near the top or up (-1) from near the bottom. */
    private static void pull(View v, int direction) {
        layout(v);
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = direction > 0 ? 40 : v.getHeight() - 40;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 12; i++) {
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 16, android.view.MotionEvent.ACTION_MOVE, x, y + direction * i * 70, 0));
        }
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, x, y + direction * 12 * 70, 0));
        frames(v);
        GameRun.settle();
    }

    /** A few frames drawn, the clock moving on between them: view animations run to their end. */
    public static void frames(View v) {
        View root = v.getRootView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 4; i++) {
            // the frame's time, which a device's frame sets before drawing (legacy view animations run on it)
            org.robolectric.util.ReflectionHelpers.setField(org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo"),
                    "mDrawingTime", android.os.SystemClock.uptimeMillis());
            root.draw(canvas);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        }
    }

    /** Taps the row of a RecyclerView that shows this text (scrolled into view); fails when none does. */
    public static void tapRow(RecyclerView list, String text) {
        View row = row(list, text);
        if (row == null) throw new AssertionError("no row shows " + text + " in " + rows(list));
        row.performClick();
        GameRun.settle();
    }

    /** The row (laid out) that shows this text, or null. */
    public static View row(RecyclerView list, String text) {
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            layout(list);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(p);
            if (holder != null && shows(holder.itemView, text)) return holder.itemView;
        }
        return null;
    }

    /** The texts of every row of a RecyclerView, each scrolled into view. */
    public static String rows(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            layout(list);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(p);
            if (holder != null) sb.append(Shop.texts(holder.itemView)).append('\n');
        }
        return sb.toString();
    }

    /** Taps the row of a ListView that shows this text. */
    public static void tapRow(ListView list, String text) {
        layout(list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                GameRun.settle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text + " in " + Shop.texts(list));
    }

    /** The text of one ListView row's view. */
    public static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    public static void layout(View v) {
        View root = v.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    static boolean shows(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
