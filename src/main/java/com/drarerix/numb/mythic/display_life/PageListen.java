/*
 * Registers app-wide activity lifecycle callbacks, at most once, to drive per-screen session work.
 * Each created activity runs Numb init, clears picked media, forces sensor landscape, initialises
 * the trade helper and starts the game-API fetch, which waits for configuration. Each resume
 * starts a 15 s timer that refreshes the token and queries order history, then shows the floating
 * UI. Pause cancels the timer, and pause, stop and destroy all hide the floating UI.
 */
package com.drarerix.numb.mythic.display_life;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.drarerix.numb.mythic.conf_call.KKThreadProxy;
import com.drarerix.numb.mythic.initiate.Numb;
import com.drarerix.numb.mythic.opening.floatmanager.FloatManager;
import com.drarerix.numb.mythic.utils.HttpImpl;
import com.drarerix.numb.mythic.utils.pick_up_media.PickUpMediaHolder;
import com.drarerix.numb.mythic.utils_extra.instrue.rx_timer.RxTimer;
import com.drarerix.numb.mythic.utils_extra.trade.SwapHelper;
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo;

import kotlin.Unit;

public class PageListen {

    private static final String TAG = "PageListen";

    /**
     * Set by the first initialize call so the callbacks are registered only once.
     */
    private boolean isInit;

    /**
     * Bound to the main looper, so the delayed retries in requestGameApiUrl run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private PageListen() {
    }

    /**
     * Holder idiom: the instance is built when get first loads this class, and JVM class
     * initialisation makes it a single instance.
     */
    private static final class SingleHolder {
        private static final PageListen INSTANCE = new PageListen();
    }

    public static PageListen get() {
        return SingleHolder.INSTANCE;
    }

    private void onHideFloating(Activity activity) {
        FloatManager.getInstance().onDestroy(activity);
    }

    private void onShowFloating(Activity activity) {
        Log.d(TAG, "onShowFloating: logInUser11= " + Numb.userEvent().loginUserInfo());
        FloatManager.getInstance().onCreate();
        FloatManager.getInstance().hintUserInfo();
        Numb.updateEvent().showDialog();
    }


    /**
     * Runs on each timer tick. It does nothing until configuration is ready, then refreshes the
     * token. It stops if the user is logged out. Otherwise it queries history orders, passing true
     * only when the activity's simple class name is exactly AuthActivity.
     */
    private void refreshTokenAndQueryOrders(Activity activity) {
        String simpleName = activity.getClass().getSimpleName();
        if (Numb.getConfigurator().isReady()) {
            KKThreadProxy.refreshToken(activity);
            if (AuthInfo.isLoginOut()) return;
            boolean isAuth = simpleName.equals("AuthActivity");
            SwapHelper.getInstance().queryHistoryOrder(activity, isAuth);
        }
    }

    private void registerLifecycle() {
        Numb.getContext().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.d(TAG, "onActivityCreated: " + activity.getClass().getSimpleName());
                // Runs on every activity creation, not once per process.
                Numb.init();
                PickUpMediaHolder.getInstance().clear();
                //设置横屏，竖屏禁止
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                SwapHelper.getInstance().init(activity);
                // Begins the game-API fetch for this activity; it keeps polling until
                // configuration is ready.
                requestGameApiUrl(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.d(TAG, "onActivityStarted: " + activity.getClass().getSimpleName());
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d(TAG, "onActivityResumed: " + activity.getClass().getSimpleName());
                HttpImpl.getInstance().isEmulator();
                // Fires every 15000 ms (15 s) from now until this activity pauses; the callback
                // queries with the activity that was resumed here.
                RxTimer.getInstance().interval(15000, (number) -> {
                    LogUtils.dTag(TAG, number + "---RxTimer");
                    refreshTokenAndQueryOrders(activity);
                    return Unit.INSTANCE;
                });

                onShowFloating(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d(TAG, "onActivityPaused: " + activity.getClass().getSimpleName());
                // The query timer stops in the background; the next resume starts it again.
                RxTimer.getInstance().cancel();
                // Floating UI is torn down on pause, stop and destroy alike, so FloatManager.onDestroy can
                // run up to three times per activity; onResume shows it again.
                onHideFloating(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.d(TAG, "onActivityStopped: " + activity.getClass().getSimpleName());
                onHideFloating(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d(TAG, "onActivityDestroyed: " + activity.getClass().getSimpleName());
                onHideFloating(activity);
            }
        });
    }

    /**
     * Fetches the game API once configuration is ready. Until then it re-posts itself every 555 ms
     * on the main thread, with no retry limit. Each retry uses whatever activity is on top at that
     * moment, not the one passed first. Example: configuration becomes ready at 1.2 s, so attempts
     * run at 0, 555, 1110 and 1665 ms, and the fetch happens at 1665 ms.
     */
    private void requestGameApiUrl(Activity activity) {
        if (Numb.getConfigurator().isReady()
        ) {
            KKThreadProxy.getGameApi(activity);
            return;
        }
        mHandler.postDelayed(() -> requestGameApiUrl(ActivityUtils.getTopActivity()), 555);
    }

    /**
     * Only the first call registers the callbacks; later calls return at once.
     */
    public void initialize() {
        if (isInit) return;
        isInit = true;
        registerLifecycle();
    }

}
