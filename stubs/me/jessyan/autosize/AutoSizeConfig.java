// Stand-in for AndroidAutoSize's AutoSizeConfig: screen and design sizes and the adapt settings.
package me.jessyan.autosize;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import me.jessyan.autosize.unit.UnitsManager;

public class AutoSizeConfig {
    private static final AutoSizeConfig sInstance = new AutoSizeConfig();
    private Application mApplication;
    private float mInitDensity = -1;
    private float mInitScaledDensity;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mDesignWidthInDp;
    private int mDesignHeightInDp;
    private boolean isBaseOnWidth = true;
    private boolean isCustomFragment;
    private boolean isExcludeFontScale;
    private boolean isVertical;
    private boolean isStop;
    private AutoAdaptStrategy mAutoAdaptStrategy = new DefaultAutoAdaptStrategy();
    private onAdaptListener mOnAdaptListener;
    private final UnitsManager mUnitsManager = new UnitsManager();

    public static AutoSizeConfig getInstance() {
        return sInstance;
    }

    /** Records the device's own density and size once, and forwards configuration changes to the listener. */
    AutoSizeConfig init(Application application) {
        // The library's init also reads design_width_in_dp and design_height_in_dp from the
        // manifest meta-data. This stub leaves both at 0 until the setters run, and
        // autoConvertDensity returns early while the chosen one is 0.
        mApplication = application;
        DisplayMetrics dm = application.getResources().getDisplayMetrics();
        mInitDensity = dm.density;
        mInitScaledDensity = dm.scaledDensity;
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        isVertical = application.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(@NonNull Configuration newConfig) {
                // Here the library also re-reads the orientation and screen size, so width and
                // height follow a rotation, and it takes the font scale from the system resources.
                // This stub keeps the screen size recorded at init and reads the application's
                // display metrics.
                if (newConfig.fontScale > 0) {
                    mInitScaledDensity = mApplication.getResources().getDisplayMetrics().scaledDensity;
                }
                if (mOnAdaptListener != null) mOnAdaptListener.onConfigurationChanged(newConfig);
            }

            @Override
            public void onLowMemory() {
            }
        });
        return this;
    }

    public Application getApplication() {
        return mApplication;
    }

    public float getInitDensity() {
        return mInitDensity;
    }

    public float getInitScaledDensity() {
        return mInitScaledDensity;
    }

    public AutoSizeConfig restart() {
        isStop = false;
        return this;
    }

    public boolean isStop() {
        return isStop;
    }

    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        isCustomFragment = customFragment;
        return this;
    }

    public boolean isCustomFragment() {
        return isCustomFragment;
    }

    public AutoSizeConfig setAutoAdaptStrategy(AutoAdaptStrategy autoAdaptStrategy) {
        mAutoAdaptStrategy = autoAdaptStrategy;
        return this;
    }

    public AutoAdaptStrategy getAutoAdaptStrategy() {
        return mAutoAdaptStrategy;
    }

    public AutoSizeConfig setExcludeFontScale(boolean excludeFontScale) {
        isExcludeFontScale = excludeFontScale;
        return this;
    }

    public boolean isExcludeFontScale() {
        return isExcludeFontScale;
    }

    public AutoSizeConfig setBaseOnWidth(boolean baseOnWidth) {
        isBaseOnWidth = baseOnWidth;
        return this;
    }

    public boolean isBaseOnWidth() {
        return isBaseOnWidth;
    }

    public AutoSizeConfig setVertical(boolean vertical) {
        isVertical = vertical;
        return this;
    }

    public boolean isVertical() {
        return isVertical;
    }

    public AutoSizeConfig setScreenWidth(int screenWidth) {
        mScreenWidth = screenWidth;
        return this;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public AutoSizeConfig setScreenHeight(int screenHeight) {
        mScreenHeight = screenHeight;
        return this;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public AutoSizeConfig setDesignWidthInDp(int designWidthInDp) {
        mDesignWidthInDp = designWidthInDp;
        return this;
    }

    public int getDesignWidthInDp() {
        return mDesignWidthInDp;
    }

    public AutoSizeConfig setDesignHeightInDp(int designHeightInDp) {
        mDesignHeightInDp = designHeightInDp;
        return this;
    }

    public int getDesignHeightInDp() {
        return mDesignHeightInDp;
    }

    public AutoSizeConfig setOnAdaptListener(onAdaptListener onAdaptListener) {
        mOnAdaptListener = onAdaptListener;
        return this;
    }

    public onAdaptListener getOnAdaptListener() {
        return mOnAdaptListener;
    }

    public UnitsManager getUnitsManager() {
        return mUnitsManager;
    }
}
