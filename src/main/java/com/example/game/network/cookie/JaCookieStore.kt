/*
 * An OkHttp cookie jar that keeps cookies in memory, grouped by host, and mirrors them to a text
 * file. The constructor reloads that file and skips any line whose URL or cookie fails to parse.
 * Each save merges the new cookies into the host's list and then rewrites the whole file. Loading
 * returns only the cookies that have not expired and that match the request URL.
 */
package com.example.game.network.cookie

import java.io.File
import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Keeps the cookies per host and saves them in the file, one "url<TAB>cookie" a line.
 */
class JaCookieStore(private val file: File) : CookieJar {
    private val cookies = LinkedHashMap<String, MutableList<Cookie>>()

    init {
        if (file.exists()) {
            file.readLines().forEach { line ->
                val url = line.substringBefore('\t').toHttpUrlOrNull() ?: return@forEach
                val cookie = Cookie.parse(url, line.substringAfter('\t')) ?: return@forEach
                cookies.getOrPut(url.host) { mutableListOf() }.add(cookie)
            }
        }
    }

    @Synchronized
    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        val list = this.cookies.getOrPut(url.host) { mutableListOf() }
        // A cookie with the same name and path replaces the stored one, so repeated responses do
        // not pile up duplicates.
        cookies.forEach { c -> list.removeAll { it.name == c.name && it.path == c.path }; list.add(c) }
        file.parentFile?.mkdirs()
        file.writeText(this.cookies.entries.joinToString("") { (host, ls) ->
            ls.joinToString("") { "http://$host/\t$it\n" }
        })
    }

    @Synchronized
    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        val now = System.currentTimeMillis()
        return cookies[url.host].orEmpty().filter { it.expiresAt > now && it.matches(url) }
    }
}
