package com.drarerix.numb.mythic.wouns.swap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.drarerix.numb.mythic.Player;
import com.drarerix.numb.mythic.R;
import com.drarerix.numb.mythic.initiate.Numb;
import com.drarerix.numb.mythic.token_bag.PresentPackActivity;
import com.drarerix.numb.mythic.wouns.cus_views.bottom_bar.BottomBar;
import com.solsavio.NtModule;
import com.solsavio.jltx.GameRun;
import com.unity3d.player.UnityPlayer;

import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the payment tests do on screen: sign up, open a user-centre tab, lay out, read drawn texts. */
public final class Shop {
    private Shop() {
    }

    /** Starts the game and registers a fresh account on the login screen. */
    public static void start() throws Exception {
        GameRun.launch();
        NtModule.AppStartup("");
        Player.signUp();
    }

    /** Opens the user centre and taps the tab with this title; returns the centre's activity. */
    public static Activity openCentreTab(int title) {
        Numb.userEvent().enterUserCenter(UnityPlayer.currentActivity);
        GameRun.settle();
        Activity centre = GameRun.top();
        assertTrue(String.valueOf(centre), centre instanceof PresentPackActivity);
        tapTab(centre, title);
        return centre;
    }

    public static void tapTab(Activity centre, int title) {
        layout(centre);
        BottomBar bar = centre.findViewById(R.id.mBottomBar);
        String name = centre.getString(title);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (texts(bar.getChildAt(i)).contains(name)) {
                bar.getChildAt(i).performClick();
                settle(centre);
                return;
            }
        }
        throw new AssertionError("no tab " + name + " in " + texts(bar));
    }

    /** settle, with a layout pass, as a shown screen gets one. */
    public static void settle(Activity activity) {
        GameRun.settle();
        layout(activity);
        GameRun.settle();
    }

    /**
     * settle after time for animations to run (a pull to refresh, a load more): the animation that starts the request,
     * then, once the reply is in, the one that ends it (the next refresh waits for it).
     */
    public static void animate(Activity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        GameRun.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle(activity);
    }

    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1920, 1080);
    }

    /** The view of the last added, shown fragment of this type in the activity. */
    public static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        Fragment found = find(((FragmentActivity) activity).getSupportFragmentManager(), type);
        if (found == null) throw new AssertionError("no " + type.getSimpleName() + " shown");
        return type.cast(found);
    }

    private static Fragment find(FragmentManager fm, Class<? extends Fragment> type) {
        Fragment found = null;
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.isAdded() && f.isResumed() && f.getView() != null) found = f;
            Fragment child = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (child != null) found = child;
        }
        return found;
    }

    /** The texts a view draws (for views that draw their own text, like the history table). */
    public static List<String> drawn(View v) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888));
        v.draw(canvas);
        ShadowCanvas sc = shadowOf(canvas);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < sc.getTextHistoryCount(); i++) out.add(sc.getDrawnTextEvent(i).text);
        return out;
    }

    /** All texts shown under v. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append('[').append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }
}
