package com.solsavio.jltx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.drarerix.numb.mythic.Player;
import com.drarerix.numb.mythic.token_bag.sub_page.service.TestMedia;
import com.drarerix.numb.mythic.utils_extra.third_auth.FaceBookLogInDelegateActivity;
import com.drarerix.numb.mythic.wouns.utils.otherlogin.AuthData;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.solsavio.NtModule;
import com.tiktok.open.sdk.auth.AuthApi;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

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
 * {@code type <view id> <text>}, {@code click <view id>}, {@code row <text>}, {@code pick [file]},
 * {@code script <interface>.<method> [arguments separated by '|']}, {@code sms <view id> <mobile>},
 * {@code signin <service> <id>|<name>} and {@code resume}. Calls come from -Dcalls (separated by ';') or from the file
 * that -Dcalls.file names (one a line). It prints each UnitySendMessage, toast, dialog or popup opened, and the screen
 * on top.
 * Run: mvn -B test -Dtest=GameStart -Dcalls='AppStartup;AuthLogin'
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    /** The sign-in answer given last, until a sign-in takes it. */
    private static String signin;
    /** When the last toast showed (the JVM's clock). */
    private static long lastToast;

    @Test
    public void play() throws Exception {
        GameRun.launch();
        System.out.println("top: " + name(GameRun.top()));
        for (String call : calls()) {
            String[] parts = call.trim().split(" ", 2);
            String argument = parts.length > 1 ? parts[1] : "";
            long toastShown = lastToast + 2100 - System.currentTimeMillis();
            if (toastShown > 0) {
                Thread.sleep(toastShown);   // the user reads a toast first: ToastView drops one within 2 s (real time) of the last
            }
            int before = UnityPlayer.sentMessages.size(), toasts = ShadowToast.shownToastCount();
            List<View> windows = windows();
            System.out.println("> " + call.trim());
            switch (parts[0]) {
                case "type": case "click": userStep(parts[0], argument); break;
                case "row": row(argument); break;
                case "pick": pick(argument); break;
                case "script": script(argument); break;
                case "sms": sms(argument); break;
                case "signin": signin(argument); break;
                case "resume": GameRun.resume(); break;
                default: invoke(parts[0], argument);
            }
            Player.later(1000);   // the user takes a second: the device's clock runs on (delayed work, frames)
            printShown(toasts, windows);
            System.out.println("top: " + name(GameRun.top()) + " (" + (UnityPlayer.sentMessages.size() - before) + " message(s))");
        }
        signedIn();
    }

    /** Prints each toast shown since the count given, and the texts of each dialog or popup window opened since, one line each. */
    private static void printShown(int toasts, List<View> windows) {
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (Toast toast : shown.subList(toasts, shown.size())) {
            System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
            lastToast = System.currentTimeMillis();
        }
        for (View window : windows()) {
            int type = ((WindowManager.LayoutParams) window.getLayoutParams()).type;
            if (windows.contains(window) || type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                continue;   // there before the call, or a screen's own window
            }
            List<String> texts = new ArrayList<>();
            texts(window, texts);
            if (!texts.isEmpty()) {
                System.out.println((type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type <= WindowManager.LayoutParams.LAST_SUB_WINDOW
                        ? "popup: " : "dialog: ") + String.join(" | ", texts));
            }
        }
    }

    /** The texts of the shown text views under this one, in reading order, each on one line. */
    private static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Types the last SMS code that the server sent to this mobile into the field, as the user reads it on the phone. */
    private static void sms(String argument) throws Exception {
        String[] parts = argument.split(" ", 2);
        String mobile = parts.length > 1 ? parts[1].trim() : "", code = GameRun.server().smsCode(mobile);
        if (code == null) {
            throw new IllegalStateException("no SMS code was sent to the mobile '" + mobile + "'");
        }
        System.out.println("SMS to " + mobile + ": " + code);
        userStep("type", parts[0] + " " + code);
    }

    /**
     * The user's answer on a sign-in service's screen, given before the taps that open it: the LINE, Twitter and TikTok
     * stand-ins answer the next sign-in with this identity (TikTok: its auth code), Google's sign-in screen with this
     * account, the Facebook sign-in page with this profile.
     */
    private static void signin(String argument) throws Exception {
        signedIn();
        String[] parts = argument.split(" ", 2), id = (parts.length > 1 ? parts[1].trim() : "").split("\\|", 2);
        String name = id.length > 1 ? id[1] : id[0];
        switch (parts[0].toLowerCase()) {
            case "line": LineLoginApi.account = new LineProfile(id[0], name); break;
            case "twitter": TwitterAuthClient.account = new TwitterSession(Long.parseLong(id[0]), name); break;
            case "tiktok": AuthApi.setAuthCode(id[0]); break;
            case "google":
                GameRun.answers.put("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", new Intent()
                        .putExtra("googleSignInAccount", GoogleSignInAccount.zab(new JSONObject().put("id", id[0]).put("displayName", name)
                                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                                .put("obfuscatedIdentifier", id[0]).put("grantedScopes", new JSONArray()).toString()))
                        .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));
                break;
            case "facebook":
                GameRun.answers.put(FaceBookLogInDelegateActivity.class.getName(), new Intent()
                        .putExtra(FaceBookLogInDelegateActivity.paramResKey, new AuthData("facebook", id[0], "user_auth", name)));
                break;
            default: throw new IllegalArgumentException("no sign-in service " + parts[0] + " (line, twitter, tiktok, google or facebook)");
        }
        signin = argument;
    }

    /** Fails when the sign-in answer given last was taken by no sign-in (the taps that followed opened none). */
    private static void signedIn() {
        if (signin != null && (LineLoginApi.account != null || TwitterAuthClient.account != null || AuthApi.getAuthCode() != null
                || !GameRun.answers.isEmpty())) {
            throw new IllegalStateException("signin " + signin + ": no sign-in request came for it");
        }
        signin = null;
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
    static View shown(Predicate<View> test) {
        List<View> windows = windows();
        Collections.reverse(windows);   // the last added window is on top
        for (View window : windows) {
            View found = find(window, v -> v.isShown() && test.test(v));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The app's windows (screens, ball, popups, dialogs), in the order they were added. */
    private static List<View> windows() {
        return new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(GameRun.top().getSystemService(Context.WINDOW_SERVICE))).getViews());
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
