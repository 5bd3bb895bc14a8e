/*
 * Builds a TLS socket factory from the platform's default trust store. It returns the factory
 * together with the X509TrustManager it was built from, so callers get both as a matched pair.
 */
package com.example.game.network.cookie

import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object JsHttpsUtils {
    class SSLParams(val sslSocketFactory: SSLSocketFactory, val trustManager: X509TrustManager)

    /**
     * TLS with the platform's trusted certificates.
     */
    @JvmStatic
    fun getSslSocketFactory(): SSLParams {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        /**
         * Passing a null KeyStore makes the factory load the system's default trusted
         * certificates; first() below throws if none of the managers is an X509TrustManager.
         */
        factory.init(null as KeyStore?)
        val trustManager = factory.trustManagers.filterIsInstance<X509TrustManager>().first()
        val context = SSLContext.getInstance("TLS")
        context.init(null, arrayOf(trustManager), null)
        return SSLParams(context.socketFactory, trustManager)
    }
}
