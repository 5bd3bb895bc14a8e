package com.example.game.network

import android.view.View
import com.drarerix.numb.mythic.R
import com.drarerix.numb.mythic.initiate.Numb
import com.solsavio.NtModule
import com.solsavio.jltx.GameRun
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowDialog
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

/**
 * Replies the platform stand-in never gives, on a loopback port: path -> (HTTP status, body). /held answers only
 * after [release]. Each request is kept as "METHOD content-type body" in [requests].
 */
object LocalReplies {
    val release = CountDownLatch(1)
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    private val replies = mapOf(
        "/html" to (200 to "<html>Service unavailable</html>"),
        "/broken" to (500 to "oops"),
        "/empty" to (200 to """{"code":200,"message":"saved","data":{}}"""),
        "/echo" to (200 to """{"code":200,"message":"ok","data":{"isTourist":1}}"""),
        "/held" to (200 to """{"code":200,"message":"late","data":{"isTourist":1}}"""))

    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { ex ->
            val body = String(ex.requestBody.readAllBytes())
            requests += "${ex.requestMethod} ${ex.requestHeaders.getFirst("Content-Type")} $body"
            if (ex.requestURI.path == "/held") release.await()
            val (status, reply) = replies.getValue(ex.requestURI.path)
            val bytes = reply.toByteArray()
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        executor = Executors.newCachedThreadPool()
        start()
    }

    fun url(path: String) = "http://127.0.0.1:${http.address.port}$path"
}

/** Settles until [done] holds (a first request of a JVM may take longer than one settle). */
fun settleUntil(done: () -> Boolean) {
    for (i in 0 until 20) {
        GameRun.settle()
        if (done()) return
    }
}

/** Guest sign-in through the login screen, as a user would; nothing when someone is signed in. */
fun guestLogin() {
    if (!Numb.userEvent().isLogOut()) return
    NtModule.AuthLogin("")
    GameRun.settle()
    val auth = GameRun.top()!!
    auth.findViewById<View>(R.id.tv_other_login)!!.performClick()
    GameRun.settle()
    ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_agree)?.performClick()
    GameRun.settle()
    auth.findViewById<View>(R.id.btn_dialog_s)!!.performClick()
    settleUntil { !Numb.userEvent().isLogOut() }
    assertFalse(Numb.userEvent().isLogOut())
}
