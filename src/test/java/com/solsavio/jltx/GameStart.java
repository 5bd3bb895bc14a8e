package com.solsavio.jltx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarerix.numb.mythic.Player;
import com.drarerix.numb.mythic.token_bag.sub_page.service.TestMedia;
import com.solsavio.NtModule;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * The example that plays the game's part: each call names a static method of NtModule (else of HostCalls) and its text
 * arguments separated by '|', e.g. {@code AuthLogin} or {@code GameEvent {"step":"EnterGame",...}}; the user's steps are
 * {@code type <view id> <text>}, {@code click <view id>}, {@code row <text>}, {@code pick [file]} and
 * {@code script <interface>.<method> [arguments separated by '|']}. Calls come from -Dcalls (separated by ';') or from
 * the file that -Dcalls.file names (one a line). It prints each UnitySendMessage and the screen on top.
 * Run: mvn -B test -Dtest=GameStart -Dcalls='AppStartup;AuthLogin'
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void play() throws Exception {
        GameRun.launch();
        System.out.println("top: " + name(GameRun.top()));
        for (String call : calls()) {
            String[] parts = call.trim().split(" ", 2);
            String argument = parts.length > 1 ? parts[1] : "";
            int before = UnityPlayer.sentMessages.size();
            System.out.println("> " + call.trim());
            switch (parts[0]) {
                case "type": case "click": userStep(parts[0], argument); break;
                case "row": row(argument); break;
                case "pick": pick(argument); break;
                case "script": script(argument); break;
                default: invoke(parts[0], argument);
            }
            Player.later(1000);   // the user takes a second: the device's clock runs on (delayed work, frames)
            System.out.println("top: " + name(GameRun.top()) + " (" + (UnityPlayer.sentMessages.size() - before) + " message(s))");
        }
    }

    private static List<String> calls() throws Exception {
        String file = System.getProperty("calls.file");
        List<String> calls = new ArrayList<>(file != null ? Files.readAllLines(Paths.get(file))
                : Arrays.asList(System.getProperty("calls", "AppStartup;AuthLogin").split(";")));
        calls.removeIf(line -> line.trim().isEmpty());
        return calls;
    }

    /** Calls the static method of NtModule, else of HostCalls, of that name and one String per argument ("" when none). */
    private static void invoke(String name, String argument) throws Exception {
        String[] args = argument.isEmpty() ? new String[0] : argument.split("\\|", -1);
        for (Class<?> type : new Class<?>[]{NtModule.class, HostCalls.class}) {
            for (Method method : type.getMethods()) {
                int n = method.getParameterCount();
                if (method.getName().equals(name) && (n == args.length || n == 1 && args.length == 0)
                        && Arrays.stream(method.getParameterTypes()).allMatch(String.class::equals)) {
                    Object result = method.invoke(null, n == args.length ? args : new Object[]{""});
                    if (result != null) {
                        System.out.println("returned: " + result);
                    }
                    return;
                }
            }
        }
        throw new IllegalArgumentException("NtModule and HostCalls have no call " + name + " of " + args.length + " argument(s)");
    }

    /**
     * Types into or clicks the view of that id name (R.id, or android:id/NAME) shown in the app's windows, topmost first;
     * a click's text names the list row the view is in. A view without a click listener (the floating ball), or a
     * disabled one, gets a finger's tap.
     */
    private static void userStep(String step, String argument) {
        String[] parts = argument.split(" ", 2);
        Activity top = GameRun.top();
        int id = top.getResources().getIdentifier(parts[0], "id", top.getPackageName());
        View view = shown(v -> id != 0 && v.getId() == id && (step.equals("type") || parts.length < 2
                || find(rowOf(v), t -> t instanceof TextView && parts[1].contentEquals(((TextView) t).getText())) != null));
        if (view == null) {
            throw new IllegalArgumentException("no view " + parts[0] + " shown over " + name(top));
        }
        if (step.equals("type")) {
            ((TextView) view).setText(parts.length > 1 ? parts[1] : "");
        } else if (view.hasOnClickListeners() && view.isEnabled()) {
            view.performClick();
        } else {
            Player.tap(view);
        }
    }

    /**
     * Taps the list row that shows this text: an AdapterView's item click (on any row of its adapter, as if scrolled to),
     * else a finger's tap on the RecyclerView row or on the shown text.
     */
    private static void row(String text) {
        Predicate<View> shows = v -> v instanceof TextView && text.contentEquals(((TextView) v).getText());
        View found = shown(v -> v instanceof AdapterView ? position((AdapterView<?>) v, shows) >= 0 : shows.test(v));
        if (found == null) {
            throw new IllegalArgumentException("no text '" + text + "' shown");
        }
        if (found instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) found;
            int position = position(list, shows);
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            list.performItemClick(row != null ? row : list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
            return;
        }
        View row = rowOf(found);
        Player.tap(row.getParent() instanceof RecyclerView ? row : found);
    }

    /** The list row that this view is in (the child of a RecyclerView or AdapterView), else its window's root. */
    private static View rowOf(View view) {
        while (view.getParent() instanceof View && !(view.getParent() instanceof RecyclerView) && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The position of the list's first row whose view has a view that passes the test, or -1. */
    private static int position(AdapterView<?> list, Predicate<View> test) {
        for (int i = 0; i < list.getCount(); i++) {
            if (find(list.getAdapter().getView(i, null, list), test) != null) {
                return i;
            }
        }
        return -1;
    }

    /** Answers the system picker that is open with this file, as the content Uri a picker hands out (none: cancels). */
    private static void pick(String file) throws Exception {
        Path path = Paths.get(file);
        TestMedia.pick(GameRun.top(), file.isEmpty() ? null
                : TestMedia.add(path.getFileName().toString(), URLConnection.guessContentTypeFromName(file), Files.readAllBytes(path)));
    }

    /** Makes the call of the shown page's script on the web view's JavaScript interface, e.g. Android.payResult false. */
    private static void script(String argument) throws Exception {
        String[] parts = argument.split(" ", 2), call = parts[0].split("\\.");
        String[] args = parts.length > 1 ? parts[1].split("\\|", -1) : new String[0];
        View page = shown(v -> v instanceof WebView && shadowOf((WebView) v).getJavascriptInterface(call[0]) != null);
        if (page == null) {
            throw new IllegalArgumentException("no page shown with the interface " + call[0]);
        }
        Object bridge = shadowOf((WebView) page).getJavascriptInterface(call[0]);
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(call[1]) && method.getParameterCount() == args.length && method.isAnnotationPresent(JavascriptInterface.class)) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {   // the script's value as the parameter takes it: text, or valueOf(text)
                    Class<?> type = MethodType.methodType(method.getParameterTypes()[i]).wrap().returnType();
                    values[i] = type == String.class ? args[i] : type.getMethod("valueOf", String.class).invoke(null, args[i]);
                }
                method.setAccessible(true);
                Object result = method.invoke(bridge, values);
                if (result != null) {
                    System.out.println("returned: " + result);
                }
                return;
            }
        }
        throw new IllegalArgumentException(call[0] + " has no " + call[1] + " of " + args.length + " argument(s)");
    }

    /** The first shown view that passes the test in the app's windows (ball, popups, dialogs, screens), topmost first. */
    private static View shown(Predicate<View> test) {
        List<View> windows = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(
                GameRun.top().getSystemService(Context.WINDOW_SERVICE))).getViews());
        Collections.reverse(windows);   // the last added window is on top
        for (View window : windows) {
            View found = find(window, v -> v.isShown() && test.test(v));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view under this one that passes the test, topmost first. */
    static View find(View view, Predicate<View> test) {
        if (test.test(view)) {
            return view;
        }
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {   // drawn last: on top
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String name(Activity activity) {
        return activity == null ? "none" : activity.getClass().getName();
    }
}
