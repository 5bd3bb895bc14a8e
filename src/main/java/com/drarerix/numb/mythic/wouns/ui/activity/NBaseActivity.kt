/*
 * Base activity that pins the font scale at 1 and applies AutoSize density scaling. Portrait
 * screens are scaled to the design height and other orientations to the design width. The fix is
 * re-applied whenever resources are fetched, the activity is created or the configuration changes.
 * The activity also hides the system UI on every resume and passes low-memory events on to Glide.
 */
package com.drarerix.numb.mythic.wouns.ui.activity

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.os.Looper
import android.view.WindowManager
import com.bumptech.glide.Glide
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.wouns.context.NumbContext
import com.drarerix.numb.mythic.wouns.utils.hideSysUI
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.internal.CustomAdapt

open class NBaseActivity : SupportActivity(), CustomAdapt {
    private fun hideSysUIs() {
        hideSysUI()
    }

    /**
     * Resources are fetched often, so a font scale of 1.3 from system settings is reset to 1.0 on
     * the returned object before any caller reads it.
     */
    override fun getResources(): Resources {
        val originRes = super.getResources()
        // 固定字体缩放比例，不跟随系统设置
        if (originRes.configuration.fontScale != 1f) {
            val config = Configuration()
            config.fontScale = 1.0f;
            originRes.updateConfiguration(config, originRes.displayMetrics);
        }
        AutoSizeConfig.getInstance().screenWidth
        AutoSizeConfig.getInstance().screenHeight
        // Only main-thread calls run the global density conversion, so a call from another thread
        // gets just the font-scale reset.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AutoSizeCompat.autoConvertDensityOfGlobal(originRes);
        }

        return originRes;
    }

    /**
     * 设置适配的尺寸值，单位dp
     * 竖屏取设计高度，横屏取设计宽度
     */
    override fun getSizeInDp(): Float {
        var sizeInDp = 1.0f;
        // Every orientation other than portrait, including undefined, takes the design width,
        // matching isBaseOnWidth so AutoSize scales against the same axis.
        if (this.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            sizeInDp = (NumbContext.getContext().resources.getInteger(R.integer.g_base_screen_height)).toFloat()
        } else {
            sizeInDp = (NumbContext.getContext().resources.getInteger(R.integer.g_base_screen_width)).toFloat()
        }
        return sizeInDp;
    }

    /**
     * 是否以宽度为基准进行适配
     * 竖屏以高度为基准，横屏以宽度为基准
     */
    override fun isBaseOnWidth(): Boolean {
        var isbase = false;
        // Must stay in step with getSizeInDp: here false means the height is the base, which is
        // the portrait case.
        if (this.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isbase = false
        } else {
            isbase = true
        }
        return isbase;
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The reset goes into newConfig before super sees it, so the activity never takes on a
        // scaled font.
        if (newConfig.fontScale != 1f) {
            newConfig.fontScale = 1f
        }
        super.onConfigurationChanged(newConfig);
        // Density is converted again because a configuration change can restore the system
        // metrics.
        AutoSizeCompat.autoConvertDensityOfGlobal(this.resources);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        AutoSizeCompat.autoConvertDensityOfGlobal(this.resources);
    }

    override fun onLowMemory() {
        super.onLowMemory();
        Glide.with(this).onLowMemory();
    }

    override fun onResume() {
        super.onResume();
        hideSysUIs();
    }
}
