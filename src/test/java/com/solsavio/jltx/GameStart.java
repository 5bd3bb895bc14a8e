package com.solsavio.jltx;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.solsavio.NtModule;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The example that plays the game's part: each call names a static method of NtModule and its one text argument,
 * e.g. {@code AuthLogin} or {@code GameEvent {"step":"EnterGame",...}}; the user's steps are {@code type <view id> <text>}
 * and {@code click <view id>} on the screen on top. Calls come from -Dcalls (separated by ';') or from the file that
 * -Dcalls.file names (one a line). It prints each UnitySendMessage and the screen on top.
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
            int before = UnityPlayer.sentMessages.size();
            System.out.println("> " + call.trim());
            if (parts[0].equals("type") || parts[0].equals("click")) {
                userStep(parts[0], parts[1]);
            } else {
                invoke(parts[0], parts.length > 1 ? parts[1] : "");
            }
            GameRun.settle();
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

    private static void invoke(String name, String argument) throws Exception {
        for (Method method : NtModule.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() <= 1) {
                Object result = method.getParameterCount() == 0 ? method.invoke(null) : method.invoke(null, argument);
                if (result != null) {
                    System.out.println("returned: " + result);
                }
                return;
            }
        }
        throw new IllegalArgumentException("NtModule has no call " + name);
    }

    /** Types into or clicks the view of that id name (R.id) in the top dialog, else in the screen on top. */
    private static void userStep(String step, String argument) {
        String[] parts = argument.split(" ", 2);
        Activity top = GameRun.top();
        int id = top.getResources().getIdentifier(parts[0], "id", top.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) {
            view = top.findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + parts[0] + " on " + name(top));
        }
        if (step.equals("type")) {
            ((TextView) view).setText(parts.length > 1 ? parts[1] : "");
        } else {
            view.performClick();
        }
    }

    private static String name(Activity activity) {
        return activity == null ? "none" : activity.getClass().getName();
    }
}
