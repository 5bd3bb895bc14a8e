package com.example.game.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.drarerix.numb.mythic.R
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The reply envelope's error paths, on requests sent as the SDK configures the module. */
@RunWith(RobolectricTestRunner::class)
class FuelEnvelopeTest {
    companion object {
        private fun url(path: String) = LocalReplies.url(path)

        @AfterClass
        @JvmStatic
        fun stop() = LocalReplies.release.countDown()
    }

    @Before
    fun start() {
        GameRun.launch()
        NtModule.AppStartup("")
        GameRun.settle()
    }

    private fun <T> send(path: String, clazz: ModulesClazz<T>): List<ResultCall<T, FuelError>> {
        val results = mutableListOf<ResultCall<T, FuelError>>()
        post(path).asyncObj(null, clazz) { results += it }
        GameRun.settle()
        return results
    }

    private fun sendRaw(path: String, ignore: Boolean): List<ResultCall<String, FuelError>> {
        val results = mutableListOf<ResultCall<String, FuelError>>()
        post(path).asyncJsonString(null, ignore) { results += it }
        GameRun.settle()
        return results
    }

    @Test
    fun failureCode_reachesFailureWithTheServersCodeAndMessage() {
        val results = mutableListOf<ResultCall<String, FuelError>>()
        post("/login").addParam("user", "nobody" + System.nanoTime()).addParam("pass", "x").asyncJsonString { results += it }
        GameRun.settle()
        assertEquals(FuelError(0, "Wrong account or password"), (results.single() as ResultCall.Failure).error)
    }

    @Test
    fun code400_logsTheUserOutAndBroadcastsIt() {
        NtModule.AuthLogin("")
        GameRun.settle()
        val auth = GameRun.top()!!
        auth.findViewById<View>(R.id.tv_other_login).performClick()
        GameRun.settle()
        ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_agree)?.performClick()
        GameRun.settle()
        auth.findViewById<View>(R.id.btn_dialog_s).performClick()
        GameRun.settle()
        assertFalse(Numb.userEvent().isLogOut())
        val heard = mutableListOf<Intent>()
        LocalBroadcastManager.getInstance(Numb.getContext()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) { heard += intent }
        }, PresentPackReceiver.getIntentFilter())
        GameRun.server().expireSessions(AuthInfo.getUserid())
        UnityPlayer.sentMessages.clear()

        NtModule.GameEvent("""{"step":"LevelUp","roleId":"r1","roleName":"Hero","roleLevel":"13","zoneName":"East","zoneId":"3"}""")
        GameRun.settle()

        assertTrue(heard.single().getBooleanExtra(PresentPackReceiver.GIFT_BAG_V2_RESULT, false))
        assertTrue(Numb.userEvent().isLogOut())
        assertTrue(UnityPlayer.sentMessages.any { it[1] == "onLogout" })
        assertEquals("Login expired, please log in again", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun malformedOrEmptyReplies_followTheEnvelopeRules() {
        val bean = ModulesClazz(GameConfigBean::class.java)
        val html = send(url("/html"), bean).single() as ResultCall.Failure
        println("HTML ${html.error}")
        assertTrue(html.error.msg.isNotEmpty())
        assertEquals(FuelError(500, "Internal Server Error"), (send(url("/broken"), bean).single() as ResultCall.Failure).error)

        assertEquals("", (send(url("/empty"), bean).single() as ResultCall.SuccessRaw).raw)
        assertEquals("saved", (sendRaw(url("/empty"), true).single() as ResultCall.SuccessRaw).raw)
        assertEquals(FuelError(msg = "No data"), (sendRaw(url("/empty"), false).single() as ResultCall.Failure).error)
    }

    @Test
    fun backOnTheLoader_cancelsTheCallOnce() {
        val results = mutableListOf<ResultCall<GameConfigBean, FuelError>>()
        post(url("/held")).asyncObj(GameRun.top(), ModulesClazz(GameConfigBean::class.java)) { results += it }
        GameRun.settle()
        ShadowDialog.getLatestDialog().cancel()
        GameRun.settle()
        LocalReplies.release.countDown()
        GameRun.settle()
        println("CANCEL $results")
        assertEquals(listOf(ResultCall.Cancel), results)
    }
}
