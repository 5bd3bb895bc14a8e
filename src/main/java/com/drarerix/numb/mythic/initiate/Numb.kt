/*
 * Acts as the SDK's entry point, running one-time setup and handing out shared proxies for
 * configuration, login, payment, version checks, game roles and media picking. init configures
 * toasts, third-party login, emoji, the network stack with its interceptors, and crash capture,
 * then calls initvs. initvs sets up page tracking, AutoSize screen adaptation and the LitePal
 * database. Each method returns early once its own flag is set, so NumbApp may call initvs first
 * and init's later call to it does nothing. Screen and design sizes are always given in landscape
 * form.
 */
package com.drarerix.numb.mythic.initiate

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.Configuration
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.Utils
import com.example.litepal.AppGlobals
import com.example.litepal.withKotlin.LitePal
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.api_hook.HttpsInter
import com.drarerix.numb.mythic.display_life.PageListen
import com.drarerix.numb.mythic.iteration.VerReqProxy
import com.drarerix.numb.mythic.opening.floatmanager.FloatManager
import com.drarerix.numb.mythic.play_role.GamePartDelegate
import com.drarerix.numb.mythic.sso.proxy.AuthProxy
import com.drarerix.numb.mythic.utils.GameParamDecrypt
import com.drarerix.numb.mythic.utils.crash.KKCrashUtils
import com.drarerix.numb.mythic.utils.pick_up_media.PickUpMediaHolder
import com.drarerix.numb.mythic.utils_extra.af_support.KKLibUtil
import com.drarerix.numb.mythic.utils_extra.third_auth.SevenPlayTwitterManager
import com.drarerix.numb.mythic.wouns.cus_views.toasty.Toasty
import com.drarerix.numb.mythic.wouns.swap.proxy.PaymentProxy
import com.drarerix.numb.mythic.wouns.variables.VarHolder
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.google.GoogleEmojiProvider
import kotlin.jvm.JvmStatic
import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.DefaultAutoAdaptStrategy
import me.jessyan.autosize.onAdaptListener
import okhttp3.logging.HttpLoggingInterceptor
import java.util.Locale

object Numb {
    @JvmStatic
    fun getConfigurator(): VarHolder {
        return VarHolder.instance
    }

    /**
     * Returns the same VarHolder as getConfigurator. The JvmName keeps this property's getter from
     * clashing with that method on the JVM.
     */
    val configurator: VarHolder
        @JvmName("configuratorProp") get() = VarHolder.instance

    private var isInit = false
    private var isInitvs = false
    @JvmStatic
    fun init() {
        if (isInit) {
            return
        }
        // The flag is set before any setup runs, so if a step below throws, later calls return
        // early instead of retrying.
        isInit = true
        Toasty.Config.getInstance().tintIcon(false).allowQueue(true).setRTL(true).setInfoTextColor(R.color.mythic_white).setInfoBgtColor(
            R.color.mythic_cs_line
        ).apply()
        SevenPlayTwitterManager.getInstance().twitterInit();
        KKLibUtil.onInit()

        EmojiManager.install(GoogleEmojiProvider())

        val logInterceptor = HttpLoggingInterceptor()
        // Request and response bodies (tokens, orders) are logged only in a debuggable build.
        logInterceptor.level = if ((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        // Interceptors are passed with HttpsInter first, then the logger.
        getConfigurator()
            .withInterceptors(HttpsInter(), logInterceptor)
            .withLoadingLayoutId(R.layout.mythic_july_loader_layout)
            .withRequestWaitingMsgId(R.string.mythic_july_state_layout_no_data)
            .setGameParamDecrypt(GameParamDecrypt())
            .configure()

        KKCrashUtils.getInstance().init(context)
        // Does nothing if NumbApp has already run initvs.
        Numb.initvs(context)
    }



    @JvmStatic
    fun locale(): Locale {
        return Locale.TRADITIONAL_CHINESE
    }
    @JvmStatic
    val context: Application
        /**
         * Looked up from AppGlobals on every access rather than stored.
         */
        @JvmName("contextProp") get() = AppGlobals.getApplication()

    @JvmStatic
    fun getContext(): Application = context


    fun floatClick(mActivity: Activity, arg: String) {
        FloatManager.getInstance().FloatClick(mActivity, arg)
    }

    /**
     * Takes the shorter screen side, so a 1080×2340 device gives 1080 whatever its rotation.
     */
    @JvmStatic
    fun onScreenHeight() = Math.min(ScreenUtils.getScreenHeight(), ScreenUtils.getScreenWidth())

    /**
     * Takes the longer side, 2340 for the same device, so AutoSize always sees landscape
     * dimensions.
     */
    @JvmStatic
    fun onScreenWidth() = Math.max(ScreenUtils.getScreenHeight(), ScreenUtils.getScreenWidth())

    @JvmStatic
    fun updateEvent(): VerReqProxy {
        return VerReqProxy.instance
    }

    @JvmStatic
    fun onGameRole(): GamePartDelegate {
        return GamePartDelegate.getInstance()
    }

    @JvmStatic
    fun userEvent(): AuthProxy {
        return AuthProxy.getInstance()
    }
    @JvmStatic
    fun onPaying(): PaymentProxy {
        return PaymentProxy.instance
    }

    @JvmStatic
    fun addProductConfig(vararg productIds: String) {
    }

    @JvmStatic
    fun onPickUpMedia(): PickUpMediaHolder {
        return PickUpMediaHolder.getInstance()
    }



    fun initvs(mContext: Context) {
        if (isInitvs) {
            return
        }
        isInitvs = true
        PageListen.get().initialize()
        AutoSize.initCompatMultiProcess(context)
        AutoSize.checkAndInit(context)
        // Adapts by width, ignores the system font scale and also applies to fragments.
        AutoSizeConfig.getInstance()
            .setCustomFragment(true)
            .setAutoAdaptStrategy(DefaultAutoAdaptStrategy())
            .setExcludeFontScale(true)
            .setBaseOnWidth(true)
            .setScreenHeight(onScreenHeight())
            .setScreenWidth(onScreenWidth())
            .setDesignWidthInDp(onDesignWidth())
            .setDesignHeightInDp(onDesignHeight())
            .setOnAdaptListener(object : onAdaptListener {
                // Recomputes the sizes and restarts AutoSize before each adaptation so the values
                // follow the current screen.
                override fun onAdaptBefore(target: Any?, activity: Activity?) {
                    val mScreenHeight: Int = onScreenHeight()
                    val mScreenWidth: Int = onScreenWidth()
                    val mDesignHeightInDp: Int = onDesignHeight()
                    val mDesignWidthInDp: Int = onDesignWidth()
                    AutoSizeConfig.getInstance().setScreenWidth(mScreenWidth).
                        setScreenHeight(mScreenHeight).
                        setDesignWidthInDp(mDesignWidthInDp).
                        setDesignHeightInDp(mDesignHeightInDp)
                        .setBaseOnWidth(true)
                        .restart()
                }

                override fun onAdaptAfter(target: Any?, activity: Activity?) {

                }

                override fun onConfigurationChanged(newConfig: Configuration?) {
                    // Forces landscape mode before the sizes are read again after a rotation or
                    // other configuration change.
                    AutoSizeConfig.getInstance().setVertical(false)
                    val mScreenHeight: Int = onScreenHeight()
                    val mScreenWidth: Int = onScreenWidth()
                    val mDesignHeightInDp: Int = onDesignHeight()
                    val mDesignWidthInDp: Int = onDesignWidth()
                    AutoSizeConfig.getInstance().setScreenWidth(mScreenWidth).
                        setScreenHeight(mScreenHeight).
                        setDesignWidthInDp(mDesignWidthInDp).
                        setDesignHeightInDp(mDesignHeightInDp)
                        .setBaseOnWidth(true)
                        .restart()
                }


            })
            .getUnitsManager().setSupportDP(true).setSupportSP(true)

       // The database is initialized after the screen adaptation is configured.
       LitePal.initialize()
       Utils.getApp()
    }

    /**
     * Returns the smaller of the two design integers, so swapping the width and height values in
     * resources changes nothing.
     */
    fun onDesignHeight() : Int {
        val mDesignHeight = context.resources.getInteger(R.integer.mythic_screen_height)
        val mDesignWidth = context.resources.getInteger(R.integer.mythic_screen_width)
        return Math.min(mDesignWidth, mDesignHeight)
    }

    /**
     * Returns the larger of the two: with design values 360 and 640 this gives 640, while
     * onDesignHeight gives 360.
     */
    fun onDesignWidth() : Int {
        val mDesignHeight = context.resources.getInteger(R.integer.mythic_screen_height)
        val mDesignWidth = context.resources.getInteger(R.integer.mythic_screen_width)
        return Math.max(mDesignHeight, mDesignWidth)
    }
}
