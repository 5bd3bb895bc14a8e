package com.drarerix.numb.mythic.token_bag;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.drarerix.numb.mythic.Player;
import com.drarerix.numb.mythic.R;
import com.drarerix.numb.mythic.opening.floats.KKIconFloatView;
import com.drarerix.numb.mythic.token_bag.sub_page.PresentPackFrameFragment;
import com.drarerix.numb.mythic.wouns.cus_views.bottom_bar.BottomBar;
import com.drarerix.numb.mythic.wouns.cus_views.xview.XAdapterLayout;
import com.solsavio.jltx.GameRun;

import java.util.ArrayList;
import java.util.List;

/** What the user-centre tests do on screen: open the centre, read and tap its tabs, find the page shown, close it. */
final class Centre {
    private Centre() {
    }

    /** The user centre on top, its drawer opened. */
    static Activity shown() {
        Player.later(500);
        Activity top = GameRun.top();
        assertTrue(String.valueOf(top), top instanceof PresentPackActivity);
        return top;
    }

    /** Taps the floating ball over the game and returns the centre it opens. */
    static Activity openByBall() {
        Player.later(600);
        KKIconFloatView ball = Player.floating(KKIconFloatView.class);
        assertNotNull("no floating ball", ball);
        Player.tap(ball);
        return shown();
    }

    /** Taps the close icon; the drawer slides shut over the next frames. */
    static void close(Activity centre) {
        centre.findViewById(R.id.mCloseBackIcon).performClick();
        frames(centre, 600);
    }

    /** Lets the screen draw its frames for a while, as the device would (the drawer's slide runs on them). */
    static void frames(Activity activity, long millis) {
        View decor = activity.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            Player.later(16);
            decor.draw(canvas);
        }
        GameRun.settle();
    }

    private static List<ViewGroup> tabViews(Activity centre) {
        BottomBar bar = centre.findViewById(R.id.mBottomBar);
        List<ViewGroup> tabs = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) tabs.add((ViewGroup) bar.getChildAt(i));
        return tabs;
    }

    private static String title(ViewGroup tab) {
        return String.valueOf(((TextView) tab.getChildAt(1)).getText());
    }

    /** The tab titles, in order. */
    static List<String> tabs(Activity centre) {
        List<String> titles = new ArrayList<>();
        for (ViewGroup tab : tabViews(centre)) titles.add(title(tab));
        return titles;
    }

    static String selectedTab(Activity centre) {
        for (ViewGroup tab : tabViews(centre)) if (tab.isSelected()) return title(tab);
        return null;
    }

    private static ViewGroup tab(Activity centre, int titleRes) {
        String title = centre.getString(titleRes);
        for (ViewGroup tab : tabViews(centre)) if (title.equals(title(tab))) return tab;
        throw new AssertionError("no tab " + title + " in " + tabs(centre));
    }

    /** Whether the tab shows its unread dot. */
    static boolean dot(Activity centre, int titleRes) {
        return ((ViewGroup) tab(centre, titleRes).getChildAt(0)).getChildAt(1).getVisibility() == View.VISIBLE;
    }

    static void tapTab(Activity centre, int titleRes) {
        tab(centre, titleRes).performClick();
        GameRun.settle();
    }

    /** The page that the centre's pager shows. */
    static Fragment page(Activity centre) {
        ViewPager2 pager = centre.findViewById(R.id.mViewPager);
        for (Fragment f : ((FragmentActivity) centre).getSupportFragmentManager().getFragments()) {
            if (f instanceof PresentPackFrameFragment) {
                return f.getChildFragmentManager().findFragmentByTag("f" + pager.getCurrentItem());
            }
        }
        return null;
    }

    /** The last page pushed over the tabs (start), or null. */
    static Fragment pushed(Activity centre) {
        List<Fragment> all = ((FragmentActivity) centre).getSupportFragmentManager().getFragments();
        Fragment last = all.isEmpty() ? null : all.get(all.size() - 1);
        return last instanceof PresentPackFrameFragment ? null : last;
    }

    /** The list row (a direct child of the list) that shows this text. */
    static ViewGroup row(View root, String text) {
        View v = text(root, text);
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView) && !(v.getParent() instanceof android.widget.AdapterView)
                && !(v.getParent() instanceof XAdapterLayout)) {
            v = (View) v.getParent();
        }
        return (ViewGroup) v;
    }

    /** The shown text view under root with this text, or fails. */
    static TextView text(View root, String text) {
        TextView found = Player.text(root, text);
        assertNotNull("no text '" + text + "' shown", found);
        return found;
    }
}
