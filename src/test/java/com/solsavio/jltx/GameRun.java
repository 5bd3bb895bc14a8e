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
    private static final java.util.Map<Activity, ActivityController<?>> controllers = new java.util.HashMap<>();
    /** Activities started for a result, with the activity that started them; the result goes back when they finish. */
    private static final java.util.Map<Activity, Activity> forResult = new java.util.LinkedHashMap<>();
    /** Intents that open something outside the app (no component in the app: a browser, another app). */
    public static final List<android.content.Intent> outside = new ArrayList<>();
    /** Screens of a sign-in service that are answered at once in the user's place (class name -> the data of RESULT_OK). */
    public static final java.util.Map<String, android.content.Intent> answers = new java.util.HashMap<>();

    private GameRun() {
    }

    /** The stand-in server, started once per test JVM on the app's own setting. */
    public static synchronized PlatformServer server() throws Exception {
        if (server == null) {
            VarHolder holder = VarHolder.Companion.getInstance();
            int port = URI.create(holder.urlWrapper("/")).getPort();
            // Test JVMs running side by side take the setting's port in turn.
            for (long end = System.currentTimeMillis() + 2_700_000; server == null; ) {
                try {
                    server = PlatformServer.start(port, holder.getGameId(), holder.getGameKey());
                } catch (java.net.BindException e) {
                    if (System.currentTimeMillis() > end) throw e;
                    Thread.sleep(1000);
                }
            }
        }
        return server;
    }

    /** Starts the server and launches UnityPlayerActivity; returns its controller. */
    public static ActivityController<UnityPlayerActivity> launch() throws Exception {
        server();
        UnityPlayer.sentMessages.clear();
        shown.clear();
        controllers.clear();
        forResult.clear();
        outside.clear();
        answers.clear();
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        shown.add(controller.get());
        controllers.put(controller.get(), controller);
        settle();
        return controller;
    }

    /**
     * Runs the main looper until the network replies and the work they post have come in: the looper is idled
     * repeatedly until nothing has run, and no HTTP call has been running, for a while.
     */
    public static void settle() {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 10_000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 400) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
            if (callInFlight()) {
                quietSince = System.currentTimeMillis();
            }
            int shownBefore = shown.size(), waitingBefore = forResult.size();
            startNextActivity();
            deliverResults();
            destroyFinished();
            if (shown.size() != shownBefore || forResult.size() != waitingBefore) {
                quietSince = System.currentTimeMillis();   // an activity came or went: its work may follow
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** An HTTP call is running: OkHttp names the thread of a running call after its URL. */
    private static boolean callInFlight() {
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        while (root.getParent() != null) root = root.getParent();
        Thread[] threads = new Thread[root.activeCount() + 16];
        for (int i = root.enumerate(threads) - 1; i >= 0; i--) {
            if (threads[i].getName().startsWith("OkHttp http")) return true;
        }
        return false;
    }

    /** Activities that the code starts are created and shown, as the system would. */
    private static void startNextActivity() {
        android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return;
        }
        // An implicit intent (a deep link back into the app) goes to the activity whose intent-filter takes it.
        android.content.pm.ResolveInfo target = next.getComponent() == null ? RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0) : null;
        if (target != null) {
            next.setComponent(new android.content.ComponentName(target.activityInfo.packageName, target.activityInfo.name));
        }
        if (next.getComponent() == null || !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            outside.add(next);
            return;
        }
        Activity starter = top();
        org.robolectric.shadows.ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(shown.get(0)).getNextStartedActivityForResult();
        } while (started != null && !started.intent.filterEquals(next));
        android.content.Intent answer = answers.remove(next.getComponent().getClassName());
        if (answer != null) {   // that screen (a sign-in service's) is answered, not shown
            shadowOf(starter).receiveResult(next, Activity.RESULT_OK, answer);
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> created = Robolectric.buildActivity(type, next);
            boolean withResult = started != null && started.requestCode >= 0 && starter != null;
            if (withResult) {
                shadowOf(created.get()).setCallingActivity(starter.getComponentName());   // getCallingActivity() names the starter
            }
            shown.add(created.setup().get());
            controllers.put(created.get(), created);
            if (withResult) {
                forResult.put(shown.get(shown.size() - 1), starter);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A finished activity that was started for a result hands its result to its starter, as the system would. */
    private static void deliverResults() {
        for (java.util.Iterator<java.util.Map.Entry<Activity, Activity>> it = forResult.entrySet().iterator(); it.hasNext(); ) {
            java.util.Map.Entry<Activity, Activity> e = it.next();
            if (e.getKey().isFinishing()) {
                it.remove();
                shadowOf(e.getValue()).receiveResult(e.getKey().getIntent(), shadowOf(e.getKey()).getResultCode(), shadowOf(e.getKey()).getResultIntent());
            }
        }
    }

    /** A finished activity is destroyed and its window removed, as the system would (its views stop laying out). */
    private static void destroyFinished() {
        for (Activity activity : shown) {
            if (activity.isFinishing() && !forResult.containsKey(activity) && !activity.isDestroyed()) {
                destroy(activity);
            }
        }
    }

    /** The player leaves the game: every screen still there is destroyed, top first (their timers and polls stop). */
    public static void quit() {
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!shown.get(i).isDestroyed()) {
                destroy(shown.get(i));
            }
        }
    }

    /** The player leaves the game for a moment and comes back: the screen on top stops, then starts and resumes. */
    public static void resume() {
        ActivityController<?> controller = controllers.get(top());
        controller.pause().stop();
        controller.restart().resume();
        settle();
    }

    /** The screen on top is recreated, as on a rotation: it saves its state, goes, and a new one is created from it. */
    public static Activity recreate() {
        Activity old = top();
        ActivityController<?> controller = controllers.remove(old);
        controller.recreate();
        shown.set(shown.indexOf(old), controller.get());
        controllers.put(controller.get(), controller);
        settle();
        return controller.get();
    }

    private static void destroy(Activity activity) {
        controllers.get(activity).pause().stop().destroy();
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
