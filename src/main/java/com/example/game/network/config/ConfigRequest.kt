package com.example.game.network.config

/**
 * Keys of FuelHelper's configuration.
 */
enum class ConfigRequest {
    BaseUrl, DecApiUrl, DataMsg, LoaderLayout, ApiInterceptor, COOKIEJAR
}
