package com.solsavio.jltx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.drarerix.numb.mythic.wouns.variables.VarHolder;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import platform.server.PlatformServer;

/**
 * The program's start under Robolectric: the platform server stand-in on the port that the app's base-URL setting
 * names, then the launcher activity, as the device would start it. The tests and GameStart run through it.
 */
public final class GameRun {
    private static PlatformServer server;
    private static final List<Activity> shown = new ArrayList<>();

    private GameRun() {
    }

    /** The stand-in server, started once per test JVM on the app's own setting. */
    public static synchronized PlatformServer server() throws Exception {
        if (server == null) {
            VarHolder holder = VarHolder.Companion.getInstance();
            int port = URI.create(holder.urlWrapper("/")).getPort();
            server = PlatformServer.start(port, holder.getGameId(), holder.getGameKey());
        }
        return server;
    }

    /** Starts the server and launches UnityPlayerActivity; returns its controller. */
    public static ActivityController<UnityPlayerActivity> launch() throws Exception {
        server();
        UnityPlayer.sentMessages.clear();
        shown.clear();
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        shown.add(controller.get());
        settle();
        return controller;
    }

    /**
     * Runs the main looper until the network replies and the work they post have come in: the looper is idled
     * repeatedly until nothing has run for a while.
     */
    public static void settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 10_000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 400) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
            startNextActivity();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Activities that the code starts are created and shown, as the system would. */
    private static void startNextActivity() {
        android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown.add(Robolectric.buildActivity(type, next).setup().get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity on top: the last resumed one that is not finishing. */
    public static Activity top() {
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!shown.get(i).isFinishing()) {
                return shown.get(i);
            }
        }
        return null;
    }
}
