/*
 * Holds the game's network configuration in one shared instance, stored in a map keyed by
 * VarHolderKeys. Callers chain the with* setters and then call configure. On its first run,
 * configure fills in defaults: the game id and key, the encrypted base URL and its decrypted form.
 * Every run then passes the base URL, interceptors, loading layout, waiting message, URL wrapper
 * and parameter encryption to FuelHelper. Getters fall back to AppInfo values or bundled resources
 * when a key is unset, and relative request paths are resolved against GameApiModel.url or the
 * decrypted default base URL.
 */
package com.drarerix.numb.mythic.wouns.variables

import android.content.Context
import android.util.ArrayMap
import android.webkit.URLUtil
import com.blankj.utilcode.util.AppUtils
import com.example.game.network.callback.ParamsEncrypt
import com.example.game.network.callback.UrlWrapper
import com.example.game.network.cookie.JaCookieStore
import com.example.game.network.fuel_helper.FuelHelper
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.wouns.context.NumbContext
import com.drarerix.numb.mythic.wouns.utils.ApiCrypter
import com.drarerix.numb.mythic.wouns.utils.AppInfo
import com.drarerix.numb.mythic.wouns.utils.GameConfigBean
import com.drarerix.numb.mythic.wouns.utils.GameConfigHolder
import com.drarerix.numb.mythic.wouns.utils.JueParamDecrypt
import com.drarerix.numb.mythic.wouns.utils.KKPreference
import com.drarerix.numb.mythic.wouns.utils.MD5Util
import com.drarerix.numb.mythic.wouns.utils.MenuButtonReadSatuWrapper
import com.drarerix.numb.mythic.wouns.variables.models.GameApiModel
import java.io.File
import okhttp3.CookieJar
import okhttp3.Interceptor

/**
 * The private constructor leaves instance as the only way to reach a VarHolder.
 */
class VarHolder private constructor() {
    companion object {

        @JvmStatic
        val instance: VarHolder
            get() = Holder.INSTANCE
    }

    /**
     * The JVM initializes Holder on first access to instance, so one VarHolder is created lazily.
     */
    private object Holder {
        val INSTANCE = VarHolder()
    }

    /**
     * Values are stored as Any? and cast on read, so a missing entry and an explicit null both
     * fall through to each getter's default.
     */
    private val mConfigs = ArrayMap<Any, Any?>()

    /**
     * This one list is stored under ApiInterceptor and never cleared. Interceptors added after
     * configure reach FuelHelper on the next configure call.
     */
    private val apiInterceptors = ArrayList<Interceptor>()

    /**
     * When this is null, the ParamsEncrypt installed by configure builds a fresh JueParamDecrypt
     * for every request.
     */
    private var mDecrypt: JueParamDecrypt? = null

    /**
     * Stays false until configure has run once.
     */
    val isReady: Boolean
        get() = (mConfigs[VarHolderKeys.CONFIG_READY] ?: false) as Boolean

    /**
     * Throws unless configure has set CONFIG_READY.
     */
    private fun checkConfiguration() {
        if ((mConfigs[VarHolderKeys.CONFIG_READY] ?: false) as Boolean) {
            return
        }
        throw RuntimeException("Configuration is not ready,call configure")
    }

    @Suppress("UNCHECKED_CAST")
    private fun getInterceptors(): List<Interceptor> =
        mConfigs[VarHolderKeys.ApiInterceptor] as List<Interceptor>? ?: emptyList()

    /**
     * Before configure has stored GameBaseUrl, this decrypts AppInfo.baseUrlCrypt again on each
     * call.
     */
    private fun getBaseUrl(): String = mConfigs[VarHolderKeys.GameBaseUrl] as String? ?: onBaseUrl()

    // Key and IV are derived from the reversed MD5 of the game id and game key
    private fun getBaseUrl(urlCrypt: String): String {
        // iv keeps 16 characters, indices 12 through 27 of the reversed digest. A digest string
        // shorter than 28 characters makes substring throw.
        val key = StringBuilder(MD5Util.toMd5(getGameId())).reverse().toString()
        val iv =
            StringBuilder(MD5Util.toMd5(getGameKey())).reverse().toString().substring(12, 28)
        return ApiCrypter.decrypt(urlCrypt, key, iv)
    }

    private fun getBaseUrlCrypt(): String =
        mConfigs[VarHolderKeys.GameBaseUrlCrypt] as String? ?: AppInfo.baseUrlCrypt()

    /**
     * Because T is reified, the cast is checked, and a stored value of another type throws
     * ClassCastException.
     */
    private inline fun <reified T> getConfiguration(key: Any): T? {
        return if (mConfigs[key] == null) {
            null
        } else
            mConfigs[key] as T
    }

    fun getGameApiUrl(): GameApiModel? =
        mConfigs[VarHolderKeys.GameApiUrl] as GameApiModel?

    fun getGameBackground(): GameConfigBean? =
        mConfigs[VarHolderKeys.GameBackground] as GameConfigBean?

    fun getGameId(): String = (mConfigs[VarHolderKeys.GameId] ?: AppInfo.gameId()) as String

    /**
     * The fallback is not stored here; onDefaultConfigure writes it into the map.
     */
    fun getGameKey(): String {
        return (mConfigs[VarHolderKeys.GameKey] ?: AppInfo.gameKey()) as String
    }

    fun getGameReadSatu(): MenuButtonReadSatuWrapper? =
        mConfigs[VarHolderKeys.GameMsgRead] as MenuButtonReadSatuWrapper?

    fun getInitReFreshToken(): Boolean =
        mConfigs[VarHolderKeys.InitReFreshToken] as Boolean? ?: false

    fun getReFreshTokenOver(): Boolean =
        mConfigs[VarHolderKeys.ReFreshTokenOver] as Boolean? ?: false

    /**
     * Uses the bundled loading layout unless withLoadingLayoutId stored another.
     */
    private fun getLoadingLayoutId(): Int =
        mConfigs[VarHolderKeys.GameLoadingLayout] as Int? ?: R.layout.g_baes_july_load_view

    private fun getRequestWaitingMsgId(): Int = mConfigs[VarHolderKeys.GameRequestWaiting] as Int?
        ?: R.string.g_base_state_layout_no_data

    /**
     * The defaults block runs once, guarded by CONFIG_READY, but the FuelHelper setup below
     * repeats on every call. onDefaultConfigure must run first so that getBaseUrl reads the cached
     * URL instead of decrypting again.
     */
    fun configure() {
        if (!isReady) {
            onDefaultConfigure()
            mConfigs[VarHolderKeys.CONFIG_READY] = true
        }
        FuelHelper.getInstance().withBaseUrl(getBaseUrl())
            .withInterceptors(*getInterceptors().toTypedArray())
            .withLoaderLayout(getLoadingLayoutId())
            .withDataMsg(
                NumbContext.getContext()
                    .getString(getRequestWaitingMsgId())
            )
            .setUrlWrapper(object : UrlWrapper {
                // Leaves absolute http or https URLs as they are and prefixes relative paths (see
                // urlWrapper).
                override fun onUrlWrapper(url: String): String {
                    return urlWrapper(url)
                }

            }).setParamsEncrypt(object : ParamsEncrypt {
                override fun onEncrypt(url: String, param: Map<String, Any>): Map<String, Any> {
                    // A custom encrypter set through setGameParamDecrypt takes priority and is
                    // read when each request is encrypted, so it can be swapped after configure.
                    return mDecrypt?.onEncrypt(url, param) ?: JueParamDecrypt().onEncrypt(
                        url,
                        param
                    )
                }

            })
    }

    /**
     * Without a stored jar, each call builds a new JaCookieStore under "SevenW" in the external
     * cache dir. If that dir is null, File resolves "SevenW" as a relative path.
     */
    fun cookieJar(): CookieJar {
        return mConfigs[VarHolderKeys.COOKIEJAR] as CookieJar? ?: JaCookieStore(
            File(
                NumbContext.getContext().externalCacheDir,
                "SevenW"
            )
        )
    }

    /**
     * Reads true until firstLaunched(false) saves the flag.
     */
    val isFirstLaunched: Boolean
        get() = KKPreference.getInstance().getAppFlag("isFirstLaunched", true)

    private fun onBaseUrl(): String {
        val baseUrlCrypt = AppInfo.baseUrlCrypt()
        return getBaseUrl(baseUrlCrypt)
    }

    /**
     * Saves the id and key fallbacks, then decrypts the base URL crypt once and caches the result
     * under GameBaseUrl.
     */
    private fun onDefaultConfigure() {
        withGameId(getGameId())
            .withGameKey(getGameKey())
        val baseUrlCrypt = getBaseUrlCrypt()
        withGameBaseUrlCrypt(baseUrlCrypt)
        val baseUrl = getBaseUrl(baseUrlCrypt)
        withGameBaseUrl(baseUrl)
    }

    fun setGameParamDecrypt(mDecrypt: JueParamDecrypt?): VarHolder {
        this.mDecrypt = mDecrypt
        return this
    }

    /**
     * Relative paths are joined by plain concatenation with no slash added: a path like user/login
     * is appended directly to GameApiModel.url. Without an api model, the prefix comes from
     * onBaseUrl, which always decrypts AppInfo's crypt and ignores stored GameBaseUrl overrides.
     */
    fun urlWrapper(url: String?): String {
        val gameApiUrl = getGameApiUrl()
        return if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
            url ?: ""
        } else {
            gameApiUrl?.let {
                gameApiUrl.url + url
            } ?: onBaseUrl() + url
        }
    }

    fun firstLaunched(isFirstLaunched: Boolean) {
        KKPreference.getInstance().setAppFlag("isFirstLaunched", isFirstLaunched)
    }

    /**
     * Checks only the package named by AppInfo.boxPackageName, through AppUtils.
     */
    fun getCheckBoxAppInstalled(context: Context): Boolean {
        return AppUtils.isAppInstalled(AppInfo.boxPackageName())
    }

    fun withGameApiUrl(mGameApiUrl: GameApiModel?): VarHolder {
        mConfigs[VarHolderKeys.GameApiUrl] = mGameApiUrl
        return this
    }

    /**
     * Also written to GameConfigHolder so that its config matches this map.
     */
    fun withGameBackground(mGameBackground: GameConfigBean?): VarHolder {
        GameConfigHolder.instance.config = mGameBackground
        mConfigs[VarHolderKeys.GameBackground] = mGameBackground
        return this
    }

    private fun withGameBaseUrl(mBaseUrl: String): VarHolder {
        mConfigs[VarHolderKeys.GameBaseUrl] = mBaseUrl
        return this
    }

    private fun withGameBaseUrlCrypt(gameBaseUrl: String): VarHolder {
        mConfigs[VarHolderKeys.GameBaseUrlCrypt] = gameBaseUrl
        return this
    }

    fun withGameMsgRead(mWrapper: MenuButtonReadSatuWrapper?): VarHolder {
        mConfigs[VarHolderKeys.GameMsgRead] = mWrapper
        return this
    }

    private fun withGameId(gameId: String): VarHolder {
        mConfigs[VarHolderKeys.GameId] = gameId
        return this
    }

    private fun withGameKey(gameKey: String): VarHolder {
        mConfigs[VarHolderKeys.GameKey] = gameKey
        return this
    }

    fun withInitReFreshToken(mInitReFreshToken: Boolean): VarHolder {
        mConfigs[VarHolderKeys.InitReFreshToken] = mInitReFreshToken
        return this
    }

    fun withReFreshTokenOver(mReFreshTokenOver: Boolean): VarHolder {
        mConfigs[VarHolderKeys.ReFreshTokenOver] = mReFreshTokenOver
        return this
    }

    fun withRequestWaitingMsgId(mRequestWaitingMsgId: Int): VarHolder {
        mConfigs[VarHolderKeys.GameRequestWaiting] = mRequestWaitingMsgId
        return this
    }

    /**
     * Appends to the shared list, keeping duplicates and earlier entries.
     */
    fun withInterceptors(vararg interceptors: Interceptor): VarHolder {
        interceptors.forEach {
            apiInterceptors.add(it)
        }
        mConfigs[VarHolderKeys.ApiInterceptor] = apiInterceptors
        return this
    }

    fun withInterceptor(interceptor: Interceptor): VarHolder {
        apiInterceptors.add(interceptor)
        mConfigs[VarHolderKeys.ApiInterceptor] = apiInterceptors
        return this
    }

    fun withLoadingLayoutId(layoutId: Int): VarHolder {
        mConfigs[VarHolderKeys.GameLoadingLayout] = layoutId
        return this
    }
}
