package com.drarerix.numb.mythic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.blankj.utilcode.util.DeviceUtils;
import com.drarerix.numb.mythic.initiate.Numb;
import com.drarerix.numb.mythic.sso.AuthActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solsavio.NtModule;
import com.solsavio.jltx.GameRun;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import platform.server.PlatformServer;

/** What the core tests do as the player: sign up on the SDK's login screen, wait, find and tap the floating ball. */
public final class Player {
    private Player() {
    }

    /** Logs out through the game, asks for the login screen and registers a fresh account on it; returns the name. */
    public static String signUp() {
        NtModule.AuthLogout("");
        GameRun.settle();
        NtModule.AuthLogin("");
        GameRun.settle();
        return register();
    }

    /** Registers a fresh account on the login screen on top; returns the name. */
    public static String register() {
        Activity auth = GameRun.top();
        assertTrue(String.valueOf(auth), auth instanceof AuthActivity);
        View other = auth.findViewById(R.id.rl_other_login);   // saved accounts show the account picker first
        if (other != null && other.isShown()) {
            other.performClick();
            GameRun.settle();
        }
        auth.findViewById(R.id.ll_register).performClick();
        GameRun.settle();
        View account = auth.findViewById(R.id.mAccountTv);
        ViewGroup form = (ViewGroup) account.getParent();
        while (form.findViewById(R.id.cs_login) == null) form = (ViewGroup) form.getParent();
        String name = "c" + System.nanoTime() % 1_000_000_000L;
        ((TextView) account).setText(name);
        ((TextView) form.findViewById(R.id.ext_pass)).setText("pw123456");
        ((TextView) form.findViewById(R.id.cs_confirm_pass)).setText("pw123456");
        ((CheckBox) form.findViewById(R.id.checkbox)).setChecked(true);
        form.findViewById(R.id.cs_login).performClick();
        GameRun.settle();
        assertFalse(Numb.userEvent().isLogOut());
        return name;
    }

    /** Lets time pass on the main looper (delayed retries run), then settles. */
    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        GameRun.settle();
    }

    /**
     * ToastView drops a message that comes within 2 s of the last one, timed on the JVM's real clock (which the
     * looper's clock, as in later, does not move): waits that window out before a toast that is checked.
     */
    public static void toastWindow() {
        try {
            Thread.sleep(2100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The floating window of this class over the game, or null. */
    public static <T extends View> T floating(Class<T> type) {
        Context app = GameRun.top();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            View found = find(v, type);
            if (found != null) return type.cast(found);
        }
        return null;
    }

    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The shown text view under root whose text is this, or null. */
    public static TextView text(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(String.valueOf(((TextView) root).getText()))) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView f = text(((ViewGroup) root).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** A tap with the finger: down and up at the middle of the view, dispatched from its window's root. */
    public static void tap(View view) {
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        GameRun.settle();
    }

    /** A finger's drag from the middle of the view dx px to the right, in moves of step px, dispatched from its window's root. */
    public static void drag(View view, float dx, float step) {
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (float moved = Math.min(step, dx); ; moved = Math.min(moved + step, dx)) {
            root.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, x + moved, y, 0));
            if (moved >= dx) break;
        }
        root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x + dx, y, 0));
        GameRun.settle();
    }

    /** Runs the action, stopping the process exit it asks for; returns the exit status asked, or null when none. */
    public static Integer exitOf(Runnable action) {
        Integer[] status = {null};
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (RuntimeException e) {
            if (status[0] == null) throw e;   // else: the exit, stopped (perhaps wrapped by the looper)
        } finally {
            System.setSecurityManager(null);
        }
        return status[0];
    }

    /**
     * Registers an account straight at the server, as an earlier run of the game on this device would have, and
     * returns the server's login reply (the AuthUser JSON).
     */
    public static String registerAtServer(PlatformServer server, String gameId, String gameKey, String name) throws Exception {
        Map<String, String> p = new TreeMap<>();
        p.put("user", name);
        p.put("pass", "pw123456");
        p.put("verify", "pw123456");
        p.put("idfa", DeviceUtils.getUniqueDeviceId());
        p.put("rand", "0");
        TreeMap<String, String> signed = new TreeMap<>(p);
        signed.put("key", gameKey);
        signed.put("game", gameId);
        signed.put("action", "/register");
        String sign = PlatformServer.md5(Base64.getEncoder().encodeToString(String.join("", signed.values()).getBytes(StandardCharsets.UTF_8)));
        String data = PlatformServer.encrypt(new Gson().toJson(p), PlatformServer.md5(gameKey), PlatformServer.md5(gameId).substring(8, 24));
        String form = "game=" + gameId + "&sign=" + sign + "&data=" + URLEncoder.encode(data, "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/register").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        JsonObject reply = JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        return reply.get("data").toString();
    }
}
