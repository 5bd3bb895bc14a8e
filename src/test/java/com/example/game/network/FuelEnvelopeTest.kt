package com.example.game.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.drarerix.numb.mythic.Player
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.token_bag.receiver.PresentPackReceiver
import com.drarerix.numb.mythic.wouns.utils.GameConfigBean
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo
import com.example.game.network.callback.FuelError
import com.example.game.network.callback.ResultCall
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.post
import com.solsavio.NtModule
import com.solsavio.jltx.GameRun
import com.unity3d.player.UnityPlayer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The reply envelope's error paths, on requests sent through the module as the SDK configures it. */
@RunWith(RobolectricTestRunner::class)
class FuelEnvelopeTest {
    companion object {
        @AfterClass
        @JvmStatic
        fun stop() = LocalReplies.release.countDown()
    }

    private val bean = ModulesClazz(GameConfigBean::class.java)

    @Before
    fun start() {
        GameRun.launch()
        NtModule.AppStartup("")
        GameRun.settle()
    }

    private fun send(path: String): ResultCall<GameConfigBean, FuelError> {
        val results = mutableListOf<ResultCall<GameConfigBean, FuelError>>()
        post(LocalReplies.url(path)).asyncObj(null, bean) { results += it }
        settleUntil { results.isNotEmpty() }
        return results.single()
    }

    private fun sendRaw(path: String, ignore: Boolean): ResultCall<String, FuelError> {
        val results = mutableListOf<ResultCall<String, FuelError>>()
        post(LocalReplies.url(path)).asyncJsonString(null, ignore) { results += it }
        settleUntil { results.isNotEmpty() }
        return results.single()
    }

    @Test
    fun failureCode_reachesFailureWithTheServersCodeAndMessage() {
        val results = mutableListOf<ResultCall<String, FuelError>>()
        post("/login").addParam("user", "nobody" + System.nanoTime()).addParam("pass", "x").asyncJsonString { results += it }
        settleUntil { results.isNotEmpty() }
        assertEquals(FuelError(0, "Wrong account or password"), (results.single() as ResultCall.Failure).error)
    }

    @Test
    fun code400_logsTheUserOutAndBroadcastsIt() {
        guestLogin()
        val heard = mutableListOf<Intent>()
        LocalBroadcastManager.getInstance(Numb.getContext()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) { heard += intent }
        }, PresentPackReceiver.getIntentFilter())
        GameRun.server().expireSessions(AuthInfo.getUserid())
        UnityPlayer.sentMessages.clear()
        Player.toastWindow() // ToastView drops a toast shown within 2 s of the last one (the sign-in toast)

        NtModule.GameEvent("""{"step":"LevelUp","roleId":"r1","roleName":"Hero","roleLevel":"13","zoneName":"East","zoneId":"3"}""")
        settleUntil { heard.isNotEmpty() }

        assertTrue(heard.single().getBooleanExtra(PresentPackReceiver.GIFT_BAG_V2_RESULT, false))
        assertTrue(Numb.userEvent().isLogOut())
        assertTrue(UnityPlayer.sentMessages.any { it[1] == "onLogout" })
        assertEquals("Login expired, please log in again", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun malformedOrEmptyReplies_followTheEnvelopeRules() {
        assertTrue((send("/html") as ResultCall.Failure).error.msg.contains("Expected BEGIN_OBJECT"))
        assertEquals(FuelError(500, "Internal Server Error"), (send("/broken") as ResultCall.Failure).error)

        assertEquals("", (send("/empty") as ResultCall.SuccessRaw).raw)
        assertEquals("saved", (sendRaw("/empty", true) as ResultCall.SuccessRaw).raw)
        assertEquals(FuelError(msg = "No data"), (sendRaw("/empty", false) as ResultCall.Failure).error)
    }

    @Test
    fun backOnTheLoader_cancelsTheCallOnce() {
        val results = mutableListOf<ResultCall<GameConfigBean, FuelError>>()
        post(LocalReplies.url("/held")).asyncObj(GameRun.top(), bean) { results += it }
        GameRun.settle()
        ShadowDialog.getLatestDialog().cancel()
        settleUntil { results.isNotEmpty() }
        LocalReplies.release.countDown()
        GameRun.settle()
        assertEquals(listOf(ResultCall.Cancel), results)
    }
}
