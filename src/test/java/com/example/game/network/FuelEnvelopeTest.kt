/*
 * Checks how the network module turns replies into ResultCall values: a failure code, a 400 that
 * ends the session, malformed and empty bodies, and cancelling. Requests go to LocalReplies paths
 * or, for login and the game event, to the game server set up by GameRun.launch and AppStartup.
 * send and sendRaw post, collect the callback's result in a list, and settle until it arrives. The
 * /held path holds replies on a latch, which the cancel test opens at its end and the class's
 * AfterClass opens again.
 */
package com.example.game.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.drarerix.numb.mythic.Player
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.token_bag.receiver.PresentPackReceiver
import com.drarerix.numb.mythic.wouns.utils.GameConfigBean
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo
import com.example.game.network.callback.FuelError
import com.example.game.network.callback.ResultCall
import com.example.game.network.callback.ResultJavaHandlerImp
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.example.game.network.ext.putRaw
import com.example.game.network.ext.upLoadMulti
import com.solsavio.NtModule
import com.solsavio.jltx.GameRun
import com.unity3d.player.UnityPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The reply envelope's error paths, on requests sent through the module as the SDK configures it. */
@RunWith(RobolectricTestRunner::class)
class FuelEnvelopeTest {
    companion object {
        /**
         * Counting down once more after all tests releases held requests even if the cancel test
         * stopped before its own countDown.
         */
        @AfterClass
        @JvmStatic
        fun stop() = LocalReplies.release.countDown()
    }

    /**
     * The parse target for send and for the held requests, so replies are decoded as
     * GameConfigBean.
     */
    private val bean = ModulesClazz(GameConfigBean::class.java)

    @Before
    fun start() {
        GameRun.launch()
        NtModule.AppStartup("")
        GameRun.settle()
    }

    private fun send(path: String): ResultCall<GameConfigBean, FuelError> {
        // Results go into a list, so single() fails if the callback ran zero times or more than
        // once.
        val results = mutableListOf<ResultCall<GameConfigBean, FuelError>>()
        post(LocalReplies.url(path)).asyncObj(null, bean) { results += it }
        settleUntil { results.isNotEmpty() }
        return results.single()
    }

    private fun sendRaw(path: String, ignore: Boolean): ResultCall<String, FuelError> {
        val results = mutableListOf<ResultCall<String, FuelError>>()
        // ignore chooses how an empty body ends: true gives success with the text saved, false a
        // No data failure.
        post(LocalReplies.url(path)).asyncJsonString(null, ignore) { results += it }
        settleUntil { results.isNotEmpty() }
        return results.single()
    }

    @Test
    fun failureCode_reachesFailureWithTheServersCodeAndMessage() {
        val results = mutableListOf<ResultCall<String, FuelError>>()
        // A new user name each run, so no earlier account matches and login fails with code 0 and
        // the server's message.
        post("/login").addParam("user", "nobody" + System.nanoTime()).addParam("pass", "x").asyncJsonString { results += it }
        settleUntil { results.isNotEmpty() }
        assertEquals(FuelError(0, "Wrong account or password"), (results.single() as ResultCall.Failure).error)
    }

    @Test
    fun code400_logsTheUserOutAndBroadcastsIt() {
        guestLogin()
        val heard = mutableListOf<Intent>()
        // The receiver listens on PresentPackReceiver's filter to catch the logout broadcast.
        LocalBroadcastManager.getInstance(Numb.getContext()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) { heard += intent }
        }, PresentPackReceiver.getIntentFilter())
        // Expiring the session first makes the next request, the level-up event, get the 400
        // reply.
        GameRun.server().expireSessions(AuthInfo.getUserid())
        UnityPlayer.sentMessages.clear()
        Player.toastWindow() // ToastView drops a toast shown within 2 s of the last one (the sign-in toast)

        NtModule.GameEvent("""{"step":"LevelUp","roleId":"r1","roleName":"Hero","roleLevel":"13","zoneName":"East","zoneId":"3"}""")
        settleUntil { heard.isNotEmpty() }

        // One broadcast with GIFT_BAG_V2_RESULT true arrives; the user is logged out, onLogout is
        // sent to the game and the expiry toast is shown.
        assertTrue(heard.single().getBooleanExtra(PresentPackReceiver.GIFT_BAG_V2_RESULT, false))
        assertTrue(Numb.userEvent().isLogOut())
        assertTrue(UnityPlayer.sentMessages.any { it[1] == "onLogout" })
        assertEquals("Login expired, please log in again", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun malformedOrEmptyReplies_followTheEnvelopeRules() {
        // An HTML body fails parsing with the parser's own message, and an HTTP 500 gives its code
        // and status text.
        assertTrue((send("/html") as ResultCall.Failure).error.msg.contains("Expected BEGIN_OBJECT"))
        assertEquals(FuelError(500, "Internal Server Error"), (send("/broken") as ResultCall.Failure).error)

        // An empty body read as an object comes back as SuccessRaw holding the empty text, not as
        // a failure.
        assertEquals("", (send("/empty") as ResultCall.SuccessRaw).raw)
        assertEquals("saved", (sendRaw("/empty", true) as ResultCall.SuccessRaw).raw)
        assertEquals(FuelError(msg = "No data"), (sendRaw("/empty", false) as ResultCall.Failure).error)
    }

    /** Every /held request is in this one case: the latch that holds them opens at its end. */
    @Test
    fun backOnTheLoaderOrTheCallersCancel_cancelsTheCallOnce() {
        val results = mutableListOf<String>()
        // Turns a lambda's result into "name cancel" or "name" plus the result, so all five sends
        // compare as plain strings.
        fun named(name: String, result: ResultCall<*, *>) = name + if (result == ResultCall.Cancel) " cancel" else " $result"
        fun javaHandler(name: String) = object : ResultJavaHandlerImp<GameConfigBean>() {
            override fun onResult(data: GameConfigBean) { results += "$name result" }
            override fun cancel() { results += "$name cancel" }
        }
        val held = LocalReplies.url("/held")
        val files = listOf(File(Numb.getContext().cacheDir, "held.txt").apply { writeText("held") })
        // Covers post, putRaw and upLoadMulti, the last two both with a lambda and with a Java
        // handler.
        val sends = listOf<() -> Unit>(
            { post(held).asyncObj(GameRun.top(), bean) { results += named("post", it) } },
            { held.putRaw().asyncObj(GameRun.top(), bean) { results += named("putRaw", it) } },
            { held.putRaw().asyncObj(GameRun.top(), bean, javaHandler("putRaw java")) },
            { held.upLoadMulti().files(files).asyncObj(GameRun.top(), bean) { results += named("upLoadMulti", it) } },
            { held.upLoadMulti().files(files).asyncObj(GameRun.top(), bean, javaHandler("upLoadMulti java")) })
        for (send in sends) {
            send()
            // Each send with an activity shows a loading dialog. Cancelling it at once cancels
            // that call while its reply is still held.
            ShadowDialog.getLatestDialog().cancel()
        }
        // Waits until all five calls have ended, each by cancel.
        settleUntil { results.size == sends.size }

        // A coroutine awaiting a request is cancelled by its caller: it ends there, with no result.
        val sent = LocalReplies.requests.size
        var awaited: ResultCall<*, *>? = null
        // The coroutine runs on the main looper, so idle starts it and sends the request.
        val job = CoroutineScope(Dispatchers.Main).launch { awaited = post(held).awaitObj(null, bean) }
        shadowOf(Looper.getMainLooper()).idle()
        // Waits up to 500 × 20 ms, 10 s, for LocalReplies to record the request, so the cancel
        // comes while the request is held.
        for (i in 0 until 500) if (LocalReplies.requests.size == sent) Thread.sleep(20)
        job.cancel()
        GameRun.settle()

        // Opening the latch lets the held replies through. results must still hold only the five
        // cancels, so no cancelled call reports a late reply.
        LocalReplies.release.countDown()
        GameRun.settle()
        // Sorted because the calls may end in any order.
        assertEquals(listOf("post cancel", "putRaw cancel", "putRaw java cancel", "upLoadMulti cancel", "upLoadMulti java cancel"), results.sorted())
        assertTrue(job.isCancelled)
        // The job was cancelled before awaitObj returned, so awaited was never assigned.
        assertEquals(null, awaited)
    }
}
