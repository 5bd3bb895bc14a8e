/*
 * Holds process-wide network configuration and creates request creators for each HTTP verb.
 * Chained setters store the URL wrapper, params encryptor and envelope parser in fields, and store
 * the base URL, decrypt API URL, data message, loader layout and interceptors in a config map
 * keyed by ConfigRequest values. Getters fall back to defaults when a key is unset: empty strings,
 * string or layout resources, a CommonEntity-based parser, and a new cookie store. Configuration
 * should happen before requests are made, because these values are read only when they are used.
 */
package com.example.game.network.fuel_helper

import android.util.ArrayMap
import com.example.game.network.callback.HttpRespondDataWrapper
import com.example.game.network.callback.HttpRespondDataWrapperParse
import com.example.game.network.callback.ParamsEncrypt
import com.example.game.network.callback.UrlWrapper
import com.example.game.network.config.ConfigRequest
import com.example.game.network.cookie.JaCookieStore
import com.example.game.network.entiy.CommonEntity
import com.example.game.network.fuel_helper.creator.FuelUpLoadMultiCreator
import com.example.game.network.fuel_helper.creator.FuelDeleteCreator
import com.example.game.network.fuel_helper.creator.FuelDownloadCreator
import com.example.game.network.fuel_helper.creator.FuelGetCreator
import com.example.game.network.fuel_helper.creator.FuelPostCreator
import com.example.game.network.fuel_helper.creator.FuelPostRawCreator
import com.example.game.network.fuel_helper.creator.FuelPutCreator
import com.example.game.network.fuel_helper.creator.FuelPutRawCreator
import com.example.game.network.fuel_helper.creator.FuelUpLoadCreator
import com.example.game.network.fuel_helper.fuel_context.FuelGlobals
import com.example.game.network.fuel_helper.request.FuelHelperIdeal
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.drarerix.numb.mythic.R
import java.io.File
import okhttp3.CookieJar
import okhttp3.Interceptor

class FuelHelper private constructor() : FuelHelperIdeal {
    private var mUrlWrapper: UrlWrapper? = null
    private var mWrapperParse: HttpRespondDataWrapperParse? = null
    private var mParamsEncrypt: ParamsEncrypt? = null
    private val mConfigs: ArrayMap<Any, Any> = ArrayMap()
    /**
     * Grows with every withInterceptor(s) call and is never cleared, so adding an interceptor
     * twice keeps both copies.
     */
    private val apiInterceptors = ArrayList<Interceptor>()

    /**
     * Returns null for an absent or null-valued key; otherwise it casts the stored value to the
     * type the caller expects.
     */
    private inline fun <reified T> getConfiguration(key: Any): T? {
        if (mConfigs[key] == null) return null
        return mConfigs[key] as T?
    }

    /**
     * Without a wrapper, the URL is returned unchanged.
     */
    fun getUrlWrapper(url: String): String =
        mUrlWrapper?.onUrlWrapper(url) ?: url

    fun getParamsEncrypt(): ParamsEncrypt? = mParamsEncrypt

    fun baseUrl(): String = getConfiguration(ConfigRequest.BaseUrl) ?: ""

    fun decUrl(): String = getConfiguration(ConfigRequest.DecApiUrl) ?: ""

    /**
     * The fallback reads a string resource through the FuelGlobals context, so that context must
     * be set before this is called.
     */
    fun dataMsg(): String = getConfiguration(ConfigRequest.DataMsg) ?: FuelGlobals.getInstance().context.getString(R.string.flue_data_exception)

    fun loaderLayout(): Int = getConfiguration(ConfigRequest.LoaderLayout) ?: R.layout.loader_layout


    /**
     * When no parser is set, each access builds a new one that reads the envelope as CommonEntity.
     */
    val wrapperParse: HttpRespondDataWrapperParse
        get() = mWrapperParse ?: object : HttpRespondDataWrapperParse {
                override fun onWrapperParse(json: String): HttpRespondDataWrapper {
                    return gson.fromJson(json, CommonEntity::class.java)
                }
            }

    /**
     * Returns an empty list until an interceptor has been added.
     */
    val interceptors: List<Interceptor>
        get() = getConfiguration(ConfigRequest.ApiInterceptor) ?: emptyList()


    /**
     * Without a configured CookieJar, each call makes a new JaCookieStore in a cache folder named
     * with the current time, so calls made in different milliseconds do not share cookies.
     */
    fun cookieJar(): CookieJar =
        getConfiguration(ConfigRequest.COOKIEJAR) ?: JaCookieStore(
            File(
                FuelGlobals.getInstance().context.cacheDir,
                "SevenW_" + System.currentTimeMillis()
            )
        )

    /**
     * Passing null restores the unchanged-URL behaviour of getUrlWrapper.
     */
    fun setUrlWrapper(mUrlWrapper: UrlWrapper?): FuelHelper {
        this.mUrlWrapper = mUrlWrapper
        return this
    }

    fun setParamsEncrypt(mParamsEncrypt: ParamsEncrypt?): FuelHelper {
        this.mParamsEncrypt = mParamsEncrypt
        return this
    }

    /**
     * Passing null brings back the CommonEntity default in wrapperParse.
     */
    fun setWrapperParse(mWrapperParse: HttpRespondDataWrapperParse?): FuelHelper {
        this.mWrapperParse = mWrapperParse
        return this
    }

    fun withBaseUrl(mBaseUrl: String): FuelHelper {
        mConfigs[ConfigRequest.BaseUrl] = mBaseUrl
        return this
    }

    fun withDecApiUrl(mDecApiUrl: String): FuelHelper {
        mConfigs[ConfigRequest.DecApiUrl] = mDecApiUrl
        return this
    }

    fun withDataMsg(mDataMsg: String): FuelHelper {
        mConfigs[ConfigRequest.DataMsg] = mDataMsg
        return this
    }

    fun withLoaderLayout(mLoaderLayout: Int): FuelHelper {
        mConfigs[ConfigRequest.LoaderLayout] = mLoaderLayout
        return this
    }

    fun withInterceptor(interceptor: Interceptor): FuelHelper {
        apiInterceptors.add(interceptor)
        // The same list instance is stored each time, so the map entry always reflects every
        // interceptor added so far.
        mConfigs[ConfigRequest.ApiInterceptor] = apiInterceptors
        return this
    }

    fun withInterceptors(vararg interceptors: Interceptor): FuelHelper {
        for (interceptor in interceptors) {
            apiInterceptors.add(interceptor)
        }
        mConfigs[ConfigRequest.ApiInterceptor] = apiInterceptors
        return this
    }

    /**
     * The factory methods only build a creator around the URL as given; none of them applies the
     * URL wrapper here.
     */
    override fun delete(url: String): FuelDeleteCreator {
        return FuelDeleteCreator(url)
    }

    override fun download(url: String): FuelDownloadCreator {
        return FuelDownloadCreator(url)
    }

    override fun getReq(url: String): FuelGetCreator {
        return FuelGetCreator(url)
    }

    override fun post(url: String): FuelPostCreator {
        return FuelPostCreator(url)
    }

    override fun postRaw(url: String): FuelPostRawCreator {
        return FuelPostRawCreator(url)
    }

    override fun put(url: String): FuelPutCreator {
        return FuelPutCreator(url)
    }

    override fun putRaw(url: String): FuelPutRawCreator {
        return FuelPutRawCreator(url)
    }

    override fun upLoadMulti(url: String): FuelUpLoadMultiCreator {
        return FuelUpLoadMultiCreator(url)
    }

    override fun upload(url: String): FuelUpLoadCreator {
        return FuelUpLoadCreator(url)
    }

    /**
     * A new Gson is built on every access; it writes null fields and leaves HTML characters
     * unescaped.
     */
    val gson: Gson
        get() = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    companion object {
        private var mHelper: FuelHelper? = null

        @JvmStatic
        fun getInstance(): FuelHelper {
            if (mHelper == null) {
                mHelper = FuelHelper()
            }
            return mHelper!!
        }
    }
}
