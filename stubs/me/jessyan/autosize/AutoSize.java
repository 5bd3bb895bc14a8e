// Stand-in for AndroidAutoSize's AutoSize: sets the display density so a design size in dp spans
// the screen, on every activity (and fragment when enabled) as it is created.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class AutoSize {
    private static boolean sInit;

    public static void initCompatMultiProcess(Context context) {
        checkAndInit((Application) context.getApplicationContext());
    }

    public static void checkAndInit(Application application) {
        if (sInit) return;
        sInit = true;
        AutoSizeConfig.getInstance().init(application);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                adapt(activity, activity);
                if (activity instanceof FragmentActivity) {
                    ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                            new FragmentManager.FragmentLifecycleCallbacks() {
                                @Override
                                public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle state) {
                                    if (AutoSizeConfig.getInstance().isCustomFragment()) adapt(f, f.requireActivity());
                                }
                            }, true);
                }
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                adapt(activity, activity);
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }

    private static void adapt(Object target, Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        if (config.isStop()) return;
        onAdaptListener listener = config.getOnAdaptListener();
        if (listener != null) listener.onAdaptBefore(target, activity);
        config.getAutoAdaptStrategy().applyAdapt(target, activity);
        if (listener != null) listener.onAdaptAfter(target, activity);
    }

    public static void autoConvertDensityOfGlobal(Resources resources) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        float sizeInDp = config.isBaseOnWidth() ? config.getDesignWidthInDp() : config.getDesignHeightInDp();
        autoConvertDensity(resources, sizeInDp, config.isBaseOnWidth());
    }

    /** density = screen size (px, along the chosen side) / design size (dp); sp follows unless the font scale is kept. */
    public static void autoConvertDensity(Resources resources, float sizeInDp, boolean isBaseOnWidth) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        int screen = isBaseOnWidth ? config.getScreenWidth() : config.getScreenHeight();
        if (config.isStop() || config.getInitDensity() <= 0 || sizeInDp <= 0 || screen <= 0) return;
        float density = screen / sizeInDp;
        float scaledDensity = config.isExcludeFontScale()
                ? density : density * (config.getInitScaledDensity() / config.getInitDensity());
        apply(resources.getDisplayMetrics(), density, scaledDensity);
        if (config.getApplication() != null) {
            apply(config.getApplication().getResources().getDisplayMetrics(), density, scaledDensity);
        }
    }

    /**
     * Only dp and sp are touched. The library's UnitsManager can also switch on a subunit (pt, in
     * or mm) and then rescales xdpi, which this stub never does.
     */
    private static void apply(DisplayMetrics dm, float density, float scaledDensity) {
        if (AutoSizeConfig.getInstance().getUnitsManager().isSupportDP()) {
            dm.density = density;
            dm.densityDpi = (int) (density * 160);
        }
        if (AutoSizeConfig.getInstance().getUnitsManager().isSupportSP()) {
            dm.scaledDensity = scaledDensity;
        }
    }
}
