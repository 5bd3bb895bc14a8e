package com.example.game.network.fuel_helper.creator

import java.net.URLEncoder

/**
 * Builds a web address: the wrapped url with the (encrypted) params as its query.
 */
class FuelGetCreator(url: String) : FuelCreator<FuelGetCreator>(url) {

    override fun addParam(key: String, value: Any): FuelGetCreator {
        param[key] = value
        return this
    }

    override fun addParam(pair: Pair<String, Any>): FuelGetCreator {
        param[pair.first] = pair.second
        return this
    }

    override fun addParams(map: Map<String, Any>?): FuelGetCreator {
        map?.forEach { (key, value) -> addParam(key, value.toString()) }
        return this
    }

    /**
     * A url that already holds "?" gets the query after "&" (nothing when it ends with "?" or "&").
     */
    fun webUrl(): String {
        val path = urlPath()
        val query = params().entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value.toString(), "UTF-8")
        }
        if (query.isEmpty()) return path
        val separator = when {
            !path.contains('?') -> "?"
            path.endsWith("?") || path.endsWith("&") -> ""
            else -> "&"
        }
        return path + separator + query
    }

    fun toUrlString(): String = webUrl()
}
