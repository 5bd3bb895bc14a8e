/*
 * Builds four Retrofit service proxies once, the first time FuelCore is accessed, and hands out
 * the same instances afterwards. All four use the base URL from FuelHelper, a scalars converter,
 * their own OkHttpClient with SSL settings from JsHttpsUtils, 30-second timeouts and retry on
 * connection failure. The plain clients get FuelHelper's interceptors and the V2 clients do not.
 * Only the two FuelService clients set the main-thread callback executor. FuelHelper must be
 * configured before first access, because later changes to its base URL or interceptors are never
 * seen.
 */
package com.example.game.network.fuel_helper.core

import com.example.game.network.cookie.JsHttpsUtils
import com.example.game.network.ext.createService
import com.example.game.network.fuel_helper.FuelHelper
import com.example.game.network.fuel_helper.service.FlowService
import com.example.game.network.fuel_helper.service.FuelService
import androidx.arch.core.executor.ArchTaskExecutor
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

object FuelCore {

    /**
     * Each of these four vals is assigned exactly once in init, which Kotlin requires before the
     * object can be used.
     */
    private val mFuelClient: FuelService
    private val mFuelClientV2: FuelService
    private val mFuelClientFlow: FlowService
    private val mFuelClientFlowV2: FlowService

    // Callbacks reach the handlers on the main thread, as Retrofit does on a device.
    private val mainExecutor = Executor { ArchTaskExecutor.getInstance().executeOnMainThread(it) }


    private fun createFuelClientCore(addInterceptor: (OkHttpClient.Builder) -> Unit): OkHttpClient {
        val okBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
        addInterceptor(okBuilder)
        return okBuilder.build()
    }

    /**
     * Runs once, when the object is first touched, so the values read from FuelHelper here are
     * fixed for the life of the process.
     */
    init {
        val retrofitBuilder = Retrofit.Builder()
            .baseUrl(FuelHelper.getInstance().baseUrl())
            .addConverterFactory(ScalarsConverterFactory.create())
            .callbackExecutor(mainExecutor)

        val okBuilder = OkHttpClient.Builder()
        // Interceptors are added in list order and run in that order on every request; a list with
        // no entries leaves the client without app interceptors.
        for (interceptor in FuelHelper.getInstance().interceptors) {
            okBuilder.addInterceptor(interceptor)
        }

        // Each of the four clients asks JsHttpsUtils for its own socket factory and trust manager
        // pair rather than sharing one.
        val sslParams = JsHttpsUtils.getSslSocketFactory()
        okBuilder.sslSocketFactory(sslParams.sslSocketFactory, sslParams.trustManager)
            .connectTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
        val httpClient = okBuilder.build()

        retrofitBuilder.client(httpClient)
        val retrofit = retrofitBuilder.build()
        mFuelClient = retrofit.createService(FuelService::class.java)


        // Same settings as above, but FuelHelper's interceptors are not added, so requests from
        // this client skip whatever those interceptors do.
        val retrofitBuilderV2 = Retrofit.Builder()
            .baseUrl(FuelHelper.getInstance().baseUrl())
            .addConverterFactory(ScalarsConverterFactory.create())
            .callbackExecutor(mainExecutor)

        val okBuilderV2 = OkHttpClient.Builder()
        val sslParamsV2 = JsHttpsUtils.getSslSocketFactory()
        okBuilderV2.sslSocketFactory(sslParamsV2.sslSocketFactory, sslParamsV2.trustManager)
            .connectTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
        val httpClientV2 = okBuilderV2.build()

        retrofitBuilderV2.client(httpClientV2)
        val retrofitV2 = retrofitBuilderV2.build()
        mFuelClientV2 = retrofitV2.createService(FuelService::class.java)




        // No callback executor is set here, so Retrofit's default callback executor applies to
        // this service.
        val retrofitBuilderFlow = Retrofit.Builder()
            .baseUrl(FuelHelper.getInstance().baseUrl())
            .addConverterFactory(ScalarsConverterFactory.create())

        val okBuilderFlow = OkHttpClient.Builder()
        for (interceptor in FuelHelper.getInstance().interceptors) {
            okBuilderFlow.addInterceptor(interceptor)
        }

        val sslParamsFlow = JsHttpsUtils.getSslSocketFactory()

        okBuilderFlow.sslSocketFactory(sslParamsFlow.sslSocketFactory, sslParamsFlow.trustManager)
            .connectTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)


        val httpClientFlow = okBuilderFlow.build()

        retrofitBuilderFlow.client(httpClientFlow)
        val retrofitFlow = retrofitBuilderFlow.build()
        mFuelClientFlow = retrofitFlow.createService(FlowService::class.java)

        // Combines both differences: it has no FuelHelper interceptors and no main-thread callback
        // executor.
        val retrofitBuilderFlowV2 = Retrofit.Builder()
            .baseUrl(FuelHelper.getInstance().baseUrl())
            .addConverterFactory(ScalarsConverterFactory.create())
        val okBuilderFlowV2 = OkHttpClient.Builder()
        val sslParamsFlowV2 = JsHttpsUtils.getSslSocketFactory()
        okBuilderFlowV2.sslSocketFactory(sslParamsFlowV2.sslSocketFactory, sslParamsFlowV2.trustManager)
            .connectTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
        val httpClientFlowV2 = okBuilderFlowV2.build()
        retrofitBuilderFlowV2.client(httpClientFlowV2)
        val retrofitFlowV2 = retrofitBuilderFlowV2.build()
        mFuelClientFlowV2 = retrofitFlowV2.createService(FlowService::class.java)

    }


    /**
     * Each accessor returns the instance built in init, so repeated calls share one client and its
     * connection pool.
     */
    fun fuelClient(): FuelService = mFuelClient

    fun fuelClientV2(): FuelService = mFuelClientV2


    fun fuelClientFlow(): FlowService = mFuelClientFlow


    fun fuelClientFlowV2(): FlowService = mFuelClientFlowV2
}
