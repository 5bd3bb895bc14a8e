/*
 * Exercises the network helpers (post, put, delete, postRaw, putRaw, upLoadMulti, download,
 * getReq) end to end under Robolectric, against the PlatformServer that GameRun starts and the
 * loopback LocalReplies server. Each test fires asynchronous requests whose callbacks write into
 * local variables or lists, then calls settleUntil so that GameRun.settle pumps the main looper
 * until those values are filled, and only then asserts. The @Before step launches the game
 * activity, runs NtModule.AppStartup and settles, so every test starts with the SDK set up. Tests
 * that need a signed-in player call guestLogin first.
 */
package com.example.game.network

import android.content.pm.ApplicationInfo
import com.drarerix.numb.mythic.initiate.Numb
import com.drarerix.numb.mythic.utils_extra.instrue.UploadImgUtil
import com.drarerix.numb.mythic.wouns.utils.GameConfigBean
import com.drarerix.numb.mythic.wouns.variables.models.AuthInfo
import com.example.game.network.callback.FuelError
import com.example.game.network.callback.ResultCall
import com.example.game.network.entiy.ModulesClazz
import com.example.game.network.ext.getReq
import com.example.game.network.ext.post
import com.example.game.network.ext.req
import com.example.game.network.ext.put
import com.example.game.network.ext.delete
import com.example.game.network.ext.postRaw
import com.example.game.network.ext.putRaw
import com.example.game.network.ext.upLoadMulti
import com.example.game.network.ext.download
import com.example.game.network.callback.DownLoadHandler
import com.example.game.network.callback.success
import com.example.game.network.callback.successRaw
import com.solsavio.NtModule
import com.solsavio.jltx.GameRun
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import platform.server.PlatformServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

/** The network module's jobs, as the SDK configures it at start (VarHolder.configure in Numb.init). */
@RunWith(RobolectricTestRunner::class)
class FuelJobsTest {
    /**
     * GameRun.server keeps one instance per JVM, so reports, orders and uploads from earlier tests
     * stay in its lists; that is why tests search with any or read last() rather than index from
     * zero.
     */
    private lateinit var server: PlatformServer

    @Before
    fun start() {
        // launch clears recorded messages and activities and builds a fresh game activity, so
        // AppStartup below runs against it.
        GameRun.launch()
        server = GameRun.server()
        NtModule.AppStartup("")
        // Lets whatever AppStartup posted to the main looper run before a test sends its own
        // requests.
        GameRun.settle()
    }

    @Test
    fun formPostParsesTheEnvelopeIntoTheBean_withTheLoaderOverTheActivity() {
        // A list rather than a single var lets the test check that exactly one callback arrived,
        // because single() fails on zero or two.
        val results = mutableListOf<ResultCall<GameConfigBean, FuelError>>()
        // The top activity is passed here, and the next lines expect a loading dialog over it
        // while the call runs.
        post("/config").asyncObj(GameRun.top(), ModulesClazz(GameConfigBean::class.java)) { results += it }
        val loader = ShadowDialog.getLatestDialog()
        assertTrue(loader.isShowing)
        // The dialog is checked before settling, so it must already be showing when asyncObj
        // returns, before any reply.
        settleUntil { results.isNotEmpty() }

        // After the reply, the dialog must be dismissed as well as the result delivered.
        assertFalse(loader.isShowing)
        // The cast fails the test if the call produced a failure instead of Success.
        val bean = (results.single() as ResultCall.Success).value
        assertTrue(bean.isTouristSupported())
        assertEquals(5, bean.menuConfigLs!!.size)
    }

    @Test
    fun guestSignInReply_isNotWrittenToTheLogOfAReleaseBuild() {
        // Proves first that the app is not flagged debuggable, so the log checks below are about a
        // release build and cannot pass for the wrong reason.
        assertEquals(0, Numb.getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)
        // Synchronized because the handler may be called from network threads while the test
        // thread reads the list.
        val logged = java.util.Collections.synchronizedList(mutableListOf<String>())
        val log = object : Handler() {
            override fun publish(record: LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        }
        var reply = ""
        // Attached to the root logger so that records from every java.util.logging logger reach
        // it.
        Logger.getLogger("").addHandler(log)
        try {
            "/tourist".post().addParam("device", "log-" + System.nanoTime()).asyncJsonString { successRaw { reply = it } }
            settleUntil { reply.isNotEmpty() }
        } finally {
            // Removed in finally so that a failing request does not leave the handler on the root
            // logger for later tests in the same JVM.
            Logger.getLogger("").removeHandler(log)
        }

        // If no reply arrived, reply is still empty and JSONObject throws, which fails the test
        // before the log checks.
        val token = org.json.JSONObject(reply).getString("token")
        assertFalse(logged.any { it.contains(token) })
        // Android Log output does not pass through java.util.logging, so it is checked separately
        // through ShadowLog.
        assertFalse(org.robolectric.shadows.ShadowLog.getLogs().any { it.msg.contains(token) })
    }

    @Test
    fun roleReportFromTheGame_reachesTheServerThroughTheJavaRawHandler() {
        guestLogin()
        // The roleId, roleName, roleLevel, zoneName and zoneId keys come back under other names in
        // the report checked below.
        NtModule.GameEvent("""{"step":"EnterGame","roleId":"r7","roleName":"Hero","roleLevel":"12","zoneName":"East","zoneId":"3"}""")
        // Waits for the report with this role id, because reports from earlier tests stay in the
        // same server's list.
        settleUntil { server.roleReports().any { it["gid"] == "r7" } }

        val report = server.roleReports().last()
        assertEquals(AuthInfo.getUserid(), report["uid"])
        // The mapping is roleName to name, zoneId to server, roleLevel to level, roleId to gid and
        // zoneName to area, and the EnterGame step gives state 2.
        assertEquals(listOf("Hero", "3", "12", "r7", "East", "2"), listOf("name", "server", "level", "gid", "area", "state").map { report[it] })
    }

    @Test
    fun imageAndVideoUpload_returnTheServerFileNames() {
        val dir = Numb.getContext().cacheDir
        // 3000 bytes cycling from 0 to 250, so that the round trip can be compared byte for byte.
        val video = File(dir, "clip.mp4").apply { writeBytes(ByteArray(3000) { (it % 251).toByte() }) }
        val image = File(dir, "shot.png")
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
            .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, image.outputStream())
        // Both uploads run in a main-dispatcher scope, so their callbacks land on the looper that
        // settleUntil idles.
        val scope = CoroutineScope(Dispatchers.Main)
        var videoNames: List<String>? = null
        var imageNames: List<String>? = null

        UploadImgUtil.getInstance().onUpLoadVideo(listOf(video.path), scope) { videoNames = it }
        UploadImgUtil.getInstance().onUploadImg(Numb.getContext(), listOf(image.path), scope) { imageNames = it }
        settleUntil { videoNames != null && imageNames != null }

        assertTrue(videoNames!!.single().endsWith(".mp4"))
        // The video must come back byte for byte, while the image only has to exist on the server
        // under the returned name.
        assertTrue(video.readBytes().contentEquals(server.uploadedFile(videoNames!!.single())))
        assertNotNull(server.uploadedFile(imageNames!!.single()))
    }

    @Test
    fun webUrl_carriesTheParamsTheWayTheServerReadsThem() {
        guestLogin()
        val params = mapOf("order" to "g-" + System.nanoTime(), "money" to "30", "info" to "60 gems", "pay" to "custom",
            "uid" to AuthInfo.getUserid(), "token" to AuthInfo.getToken())
        val url = getReq("/conversion?/conversion.html").addParams(params).toUrlString()
        // Fetched with a plain HttpURLConnection, so the order that the server records depends
        // only on how toUrlString encoded the params.
        val page = (URL(url).openConnection() as HttpURLConnection).inputStream.bufferedReader().readText()
        val order = server.orders().last()
        assertEquals(params["order"], order.gameOrder)
        // The page names the server's own id for the order, which ties the page to the order
        // created by this request.
        assertTrue(page.contains("Pay " + order.id))

        val event = server.baseUrl() + "/event.html"
        // webUrl keeps the full URL as the prefix and appends the params after '?'.
        assertTrue(event.req.addParams(params).webUrl().startsWith("$event?"))
    }

    @Test
    fun putDeleteRawMultiUploadAndDownload_reachTheServerAndComeBack() {
        // Replies from four calls can arrive in any order, so their entries are later compared as
        // a set.
        val results = mutableListOf<Any>()
        val bean = ModulesClazz(GameConfigBean::class.java)
        "/config".put().asyncObj(null, bean) { success { results += "put ${it.isTourist}" } }
        "/config".delete().asyncObj(null, bean) { success { results += "delete ${it.isTourist}" } }
        // postRaw and putRaw go to LocalReplies, which records the method, content type and body
        // of each request for the checks below.
        LocalReplies.url("/echo").postRaw().asyncObj(null, bean) { success { results += "postRaw ${it.isTourist}" } }
        LocalReplies.url("/echo").putRaw().asyncObj(null, bean) { success { results += "putRaw ${it.isTourist}" } }
        val dir = Numb.getContext().cacheDir
        val a = File(dir, "a.txt").apply { writeText("first") }
        val b = File(dir, "b.txt").apply { writeText("second") }
        var uploaded = ""
        "/imagesUpload".upLoadMulti().files(listOf(a, b)).asyncJsonString { successRaw { uploaded = it } }
        settleUntil { results.size == 4 && uploaded.isNotEmpty() }

        // isTourist is 1 in every reply, so each entry ends in 1 whichever server answered.
        assertEquals(setOf("put 1", "delete 1", "postRaw 1", "putRaw 1"), results.toSet())
        // A raw POST must send JSON whose body carries both sign and data fields.
        assertTrue(LocalReplies.requests.any { it.startsWith("POST application/json") && it.contains("\"sign\"") && it.contains("\"data\"") })
        assertTrue(LocalReplies.requests.any { it.startsWith("PUT application/json") })
        // The multipart reply names the stored file under info.file_name, and its content must be
        // that of the first file, "first".
        val name = org.json.JSONObject(uploaded).getJSONObject("info").getString("file_name")
        assertEquals("first", String(server.uploadedFile(name)))

        var downloaded: File? = null
        val steps = mutableListOf<Float>()
        "/uploads/$name".download().downloadDir("net_test").downloadFileName("got.txt").executor(object : DownLoadHandler<File> {
            override fun success(data: File) { downloaded = data }
            override fun progress(progress: Float) { steps += progress }
            // A failure throws inside the callback, so the test fails instead of running out
            // settleUntil's rounds.
            override fun failure(error: FuelError) { throw AssertionError(error.toString()) }
            override fun cancel() {}
        })
        settleUntil { downloaded != null }
        assertEquals("first", downloaded!!.readText())
        // The last progress value is 100, so the handler reports percent rather than a 0 to 1
        // fraction.
        assertEquals(100f, steps.last())
    }
}
