package com.drarerix.numb.mythic.utils_extra.third_auth.tiktok.uitl

import android.content.pm.PackageManager
import com.drarerix.numb.mythic.initiate.Numb
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object NetworkUtils {
    /**
     * TikTok's API host, or the one the manifest setting mythic_tiktok_api_url names. It is
     * host-only with no path, so the service paths that start with "/" resolve against the
     * host root.
     */
    private val baseUrl: String by lazy {
        Numb.getContext().let {
            it.packageManager.getApplicationInfo(it.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString("mythic_tiktok_api_url")
        } ?: "https://open.tiktokapis.com"
    }

    /**
     * Every call builds a new client and Retrofit instance, with 60-second connect, read and write
     * timeouts.
     */
    fun <T> createApi(apiClass: Class<T>): T {
        // Interceptor
        val interceptor = HttpLoggingInterceptor()
        // BASIC logs only request and response lines, so form fields and headers are not written
        // to the log.
        interceptor.level = HttpLoggingInterceptor.Level.BASIC

        // OkHttp
        val client = OkHttpClient().newBuilder()
            .connectTimeout(60L, TimeUnit.SECONDS)
            .readTimeout(60L, TimeUnit.SECONDS)
            .writeTimeout(60L, TimeUnit.SECONDS)
            .addInterceptor(interceptor)
            .build()

        // Retrofit
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
        return retrofit.create(apiClass)
    }
}
