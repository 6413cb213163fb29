package com.bratelin.ai.huobanai

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bratelin.ai.huobanai.adapter.ArticleAdapter
import com.bratelin.ai.huobanai.adapter.GameAdapter
import com.bratelin.ai.huobanai.ease.window.EasyWindowManager
import com.bratelin.ai.huobanai.ease.window.EasyWindowService
import com.bratelin.ai.huobanai.utils.SpUtils
import com.bratelin.ai.huobanai.window.FlutterWindowPlugin
import com.bratelin.ai.huobanai.window.WindowDataStateManager
import com.bratelin.ai.huobanai.window.WindowDate
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSettings

private const val HEAD = "head_tag"
private const val GAME = "game_tag"
private const val DETAILS = "game_details_tag"

@RunWith(RobolectricTestRunner::class)
class WindowTest {
    private val app = launchApp()
    private val backend = startBackend()
    private val img = backend.url() + "/img/"
    private val strings = app.get().resources

    init {
        ShadowSettings.setCanDrawOverlays(true)
        app.dart.callFromDart(CHANNEL, "configBaseUrl", mapOf("base_url" to backend.url() + "/"))
    }

    @After fun tearDown() {
        fw("closeWindow")
        FlutterWindowPlugin.articleMap.clear()
        backend.stop()
        stopKoin()
    }

    private fun fw(type: String, data: Map<String, Any?> = emptyMap()) =
        app.dart.callFromDart(CHANNEL, "floatWindow", mapOf("type" to type, "data" to data)).also { settle() }

    private fun state(cyber: Int?, mic: Boolean = true, cv: Boolean = false) = fw("updateWindowData", mapOf(
        "defaultImg" to img + "bg.png", "cyberState" to cyber, "micOpen" to mic, "cvOpen" to cv, "defaultAnimation" to img + "bg.png",
        "speakingAnimation" to img + "bubble.png", "listeningAnimation" to img + "cyber.gif"))

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
        assertTrue(check())
    }
    private fun window(tag: String) = EasyWindowManager.findWindowInstanceByTag(tag)
    private fun root(tag: String) = window(tag)!!.rootLayout
    private fun shown(tag: String) = window(tag)?.rootLayout?.let { it.isAttachedToWindow && it.visibility == View.VISIBLE } == true
    private fun <T : View> view(tag: String, id: Int): T = root(tag).findViewById(id)
    private fun visible(tag: String, id: Int) = view<View>(tag, id).isShown
    private fun text(tag: String, id: Int) = view<TextView>(tag, id).text.toString()
    private fun sent(type: String) = app.dart.sentToDart("window").map { it.arguments as Map<*, *> }.filter { it["type"] == type }
    private fun loc(v: View) = IntArray(2).also { v.getLocationOnScreen(it) }.toList()

    /** A finger on the window at screen (x, y): the event reaches the window's root in window coordinates. */
    private fun touch(tag: String, action: Int, x: Float, y: Float) {
        val (left, top) = loc(root(tag))
        val t = SystemClock.uptimeMillis()
        val e = MotionEvent.obtain(t, t, action, x, y, 0)
        e.offsetLocation(-left.toFloat(), -top.toFloat())
        root(tag).dispatchTouchEvent(e)
        idle()
    }

    /** Presses the middle of view [id] and moves by (dx, dy) in steps of under the touch slop, then releases. */
    private fun drag(tag: String, id: Int, dx: Float, dy: Float) {
        val v = view<View>(tag, id)
        val x = loc(v)[0] + v.width / 2f
        val y = loc(v)[1] + v.height / 2f
        val steps = 20
        touch(tag, MotionEvent.ACTION_DOWN, x, y)
        for (i in 1..steps) touch(tag, MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps)
        touch(tag, MotionEvent.ACTION_UP, x + dx, y + dy)
        settle()
    }

    private fun tap(tag: String, id: Int) = drag(tag, id, 0f, 0f)

    @Test fun floatWindowCommandsFromDart() {
        ShadowSettings.setCanDrawOverlays(false)
        assertEquals(false, fw("showHeadWindow").value)
        assertNull(window(HEAD))
        ShadowSettings.setCanDrawOverlays(true)

        state(0)
        assertEquals(WindowDate(img + "bg.png", 0, null, true, false, img + "bg.png", img + "bubble.png", img + "cyber.gif", null),
            WindowDataStateManager.windowData.value)
        assertEquals(true, fw("showHeadWindow").value)
        assertTrue(shown(HEAD))
        assertEquals(EasyWindowService::class.java.name, shadowOf(app.get().application).nextStartedService.component!!.className)
        assertTrue(visible(HEAD, R.id.maskGroup))
        state(1)
        assertFalse(visible(HEAD, R.id.maskGroup))

        val reply = fw("updatePackageName", mapOf("packageName" to "com.example.starquest"))
        waitFor { reply.done }
        assertEquals("Star Quest", FlutterWindowPlugin.requestPackageMap["com.example.starquest"]!!.name)
        assertEquals(101, FlutterWindowPlugin.curGameIdKey)
        val recommend = FlutterWindowPlugin.recommendMap[101]!!
        assertEquals(listOf("a1", "a2"), recommend.article_list!!.map { it.id })
        assertEquals(2, recommend.dialogue_list!!.size)

        assertEquals(true, fw("closeWindow").value)
        assertNull(window(HEAD))
        assertNull(WindowDataStateManager.windowData.value)
        assertEquals(EasyWindowService::class.java.name, shadowOf(app.get().application).nextStoppedService.component!!.className)
        assertTrue(fw("nope").notImplemented)
    }

    @Test fun headBallDragsSnapsAndOpens() {
        state(1)
        fw("showHeadWindow")
        val head = root(HEAD)
        assertEquals(listOf(50, 100), loc(head))
        waitFor { view<ImageView>(HEAD, R.id.headView).drawable != null }
        assertTrue(visible(HEAD, R.id.statusImg))
        assertFalse(visible(HEAD, R.id.audioGroup))
        state(3)
        assertTrue(visible(HEAD, R.id.audioGroup))
        assertFalse(visible(HEAD, R.id.statusImg))
        state(3, mic = false)
        assertTrue(visible(HEAD, R.id.maskGroup))
        assertFalse(visible(HEAD, R.id.audioGroup))

        // A slow drag moves the ball and is no tap; a release 11 px from the edge does not snap, 10 px does.
        drag(HEAD, R.id.floatGroup, 60f, 70f)
        assertEquals(listOf(110, 170), loc(head))
        assertFalse(shown(GAME))
        drag(HEAD, R.id.floatGroup, -99f, 0f)
        assertEquals(listOf(11, 170), loc(head))
        assertTrue(visible(HEAD, R.id.floatGroup))
        drag(HEAD, R.id.floatGroup, 50f, 0f)
        drag(HEAD, R.id.floatGroup, -51f, 0f)
        assertEquals(listOf(0, 170), loc(head))
        assertTrue(visible(HEAD, R.id.sildLayout))
        assertFalse(visible(HEAD, R.id.floatGroup))
        val strip = view<View>(HEAD, R.id.sildLayout).width
        drag(HEAD, R.id.sildLayout, 300f, 0f)
        assertEquals(listOf(320 - strip, 170), loc(head))
        assertTrue(visible(HEAD, R.id.sildLayout))

        tap(HEAD, R.id.sildLayout)
        assertTrue(shown(GAME))
        assertFalse(shown(HEAD))

        // Closed and shown again, the ball starts afresh.
        fw("closeWindow")
        state(1)
        fw("showHeadWindow")
        assertEquals(listOf(50, 100), loc(root(HEAD)))
        assertTrue(visible(HEAD, R.id.floatGroup))
        assertFalse(visible(HEAD, R.id.sildLayout))
    }

    @Test fun gamePanel() {
        state(1)
        fw("showHeadWindow")
        tap(HEAD, R.id.floatGroup)
        assertTrue(shown(GAME))
        assertFalse(shown(HEAD))
        val unnamed = fw("updatePackageName", mapOf("packageName" to "com.example.notes"))
        waitFor { unnamed.done }
        assertEquals(strings.getString(R.string.universal_identification), text(GAME, R.id.gameName))
        assertEquals(strings.getString(R.string.listening), text(GAME, R.id.statusText))
        assertTrue(visible(GAME, R.id.statusGameImg))

        val reply = fw("updatePackageName", mapOf("packageName" to "com.example.starquest"))
        waitFor { reply.done }
        settle()
        assertEquals("Star Quest", text(GAME, R.id.gameName))
        val list = view<RecyclerView>(GAME, R.id.recyclerView)
        assertTrue(list.adapter is GameAdapter)
        assertEquals(3, list.adapter!!.itemCount)

        // The status text interrupts only while the companion speaks (3) or sings (6).
        view<View>(GAME, R.id.statusText).performClick()
        state(3)
        assertEquals(strings.getString(R.string.interrupt_reply), text(GAME, R.id.statusText))
        assertTrue(visible(GAME, R.id.audioWaveGameView))
        view<View>(GAME, R.id.statusText).performClick()
        state(6)
        view<View>(GAME, R.id.statusText).performClick()
        assertEquals(2, sent("interruptByUser").size)

        view<View>(GAME, R.id.micLayout).performClick()
        assertEquals(mapOf("isMicOpen" to false), sent("openOrCloseMic").single()["data"])
        view<View>(GAME, R.id.cvLayout).performClick()
        assertEquals(1, sent("startCV").size)
        assertEquals(MainActivity::class.java.name, shadowOf(app.get().application).nextStartedActivity.component!!.className)
        state(6, cv = true)
        assertEquals(strings.getString(R.string.sharing_in_progress), text(GAME, R.id.cvText))
        view<View>(GAME, R.id.cvLayout).performClick()
        assertEquals(1, sent("stopCV").size)

        view<View>(GAME, R.id.volumeLayout).performClick()
        settle()
        assertTrue(visible(GAME, R.id.volumeView))
        drag(GAME, R.id.volumeView, 0f, 40f)
        val volume = sent("volumeControl").last()["data"] as Map<*, *>
        assertEquals(SpUtils.getRtcVolume(), volume["volume"])
        assertTrue(SpUtils.getRtcVolume() < 100)

        // Articles pushed from Dart take the list's place; a tap opens the strategy page.
        fw("addArticles", mapOf("article_list" to listOf(mapOf("id" to "p1", "img" to "", "summary" to "s", "title" to "Pushed",
            "url" to backend.url() + "/article/a2", "roundId" to "r1"))))
        assertTrue(list.adapter is ArticleAdapter)
        assertEquals("Pushed", FlutterWindowPlugin.articleMap[101]!!.single().title)
        list.getChildAt(0).performClick()
        settle()
        assertTrue(shown(DETAILS))
        assertFalse(shown(GAME))

        view<View>(DETAILS, R.id.backImg).performClick()
        settle()
        view<View>(GAME, R.id.closeLayout).performClick()
        settle()
        assertEquals(1, sent("endCall").size)
        assertTrue(EasyWindowManager.getAllWindowInstance().isEmpty())

        // After the hang-up a new ball follows the state.
        fw("showHeadWindow")
        state(0)
        assertTrue(visible(HEAD, R.id.maskGroup))
    }

    @Test @Config(qualifiers = "w360dp-h800dp") fun strategyPage() {
        val url = backend.url() + "/article/a1"
        fw("addArticles", mapOf("article_list" to listOf(mapOf("id" to "a1", "img" to "", "summary" to "", "title" to "t", "url" to url, "roundId" to ""))))
        state(1)
        fw("showHeadWindow")
        tap(HEAD, R.id.floatGroup)
        view<RecyclerView>(GAME, R.id.recyclerView).getChildAt(0).performClick()
        settle()
        val web = view<WebView>(DETAILS, R.id.gameWebView)
        assertEquals(url, shadowOf(web).lastLoadedUrl)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
        assertTrue(visible(DETAILS, R.id.guideGroup))
        view<View>(DETAILS, R.id.guideBg).performClick()
        assertFalse(visible(DETAILS, R.id.guideGroup))

        // Back goes through the page history first, then to the panel.
        shadowOf(web).pushEntryToHistory(url)
        shadowOf(web).pushEntryToHistory(backend.url() + "/article/a2")
        view<View>(DETAILS, R.id.backImg).performClick()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertTrue(shown(DETAILS))
        view<View>(DETAILS, R.id.backImg).performClick()
        settle()
        assertTrue(shown(GAME))
        assertFalse(shown(DETAILS))

        view<RecyclerView>(GAME, R.id.recyclerView).getChildAt(0).performClick()
        settle()
        val params = window(DETAILS)!!.windowParams
        val (w, h) = view<View>(DETAILS, R.id.gameRootLayout).let { it.width to it.height }
        drag(DETAILS, R.id.topMove, 30f, 40f)
        assertEquals(listOf(30, 40), loc(root(DETAILS)))

        // Corners resize keeping the aspect, never under 95x160 dp nor over the first size.
        drag(DETAILS, R.id.rightBottomImg, -60f, -60f)
        assertEquals(w * 0.7f, params.width.toFloat(), 2f)
        assertEquals(h * 0.7f, params.height.toFloat(), 2f)
        drag(DETAILS, R.id.rightBottomImg, -200f, -200f)
        assertTrue(params.height in 160 until (h * 0.6f).toInt())
        assertEquals(w.toFloat() / h, params.width.toFloat() / params.height, 0.02f)
        drag(DETAILS, R.id.leftBottomImg, -200f, 200f)
        assertEquals(listOf(w, h), listOf(params.width, params.height))

        // A swipe up on the bottom bar folds the page into the ball, which reopens it.
        drag(DETAILS, R.id.bottomMove, 0f, -60f)
        assertTrue(shown(HEAD))
        assertFalse(shown(DETAILS))
        tap(HEAD, R.id.floatGroup)
        assertTrue(shown(DETAILS))
        assertTrue(view<WebView>(DETAILS, R.id.gameWebView) === web)

        // Another page gets a new window, without the guide.
        fw("addArticles", mapOf("article_list" to listOf(mapOf("id" to "a2", "img" to "", "summary" to "", "title" to "t2",
            "url" to backend.url() + "/article/a2", "roundId" to ""))))
        view<View>(DETAILS, R.id.backImg).performClick()
        settle()
        val list = view<RecyclerView>(GAME, R.id.recyclerView)
        list.scrollToPosition(1)
        settle()
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        settle()
        assertFalse(view<WebView>(DETAILS, R.id.gameWebView) === web)
        assertFalse(visible(DETAILS, R.id.guideGroup))

        // A page paused behind the panel, then closed with the call: the next page is resumed.
        view<View>(DETAILS, R.id.backImg).performClick()
        settle()
        fw("closeWindow")
        state(1)
        fw("showHeadWindow")
        tap(HEAD, R.id.floatGroup)
        view<RecyclerView>(GAME, R.id.recyclerView).getChildAt(0).performClick()
        settle()
        assertTrue(shadowOf(view<WebView>(DETAILS, R.id.gameWebView)).wasOnResumeCalled())
    }

    @Test fun callService() {
        fw("showHeadWindow")
        val intent = shadowOf(app.get().application).nextStartedService
        val service = Robolectric.buildService(EasyWindowService::class.java, intent).create().startCommand(0, 1).get()
        assertEquals(1, shadowOf(service).lastForegroundNotificationId)
        assertEquals(android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE, service.foregroundServiceType)
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("rtc_float_service", notification.channelId)

        // The tap opens MainActivity itself (no trampoline, which Android 12 blocks), and it stops the service.
        assertTrue(shadowOf(notification.contentIntent).isActivity)
        notification.contentIntent.send()
        idle()
        val open = shadowOf(app.get().application).nextStartedActivity
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        app.newIntent(open)
        assertEquals(EasyWindowService::class.java.name, shadowOf(app.get().application).nextStoppedService.component!!.className)
    }

    @Test fun stateRules() {
        fun d(state: Int?, mic: Boolean? = true) = WindowDate("d", state, null, mic, false, "idle", "say", "listen", null)
        assertEquals(listOf("idle", "listen", "idle", "say", "say", "d"), listOf(0, 1, 2, 3, 6, null).map { d(it).getCurrentAnimation() })
        assertEquals(listOf(null, R.drawable.listening, R.drawable.clouds, null, R.drawable.singing),
            listOf(0, 1, 2, 3, 6).map { d(it).getStatus() })
        assertEquals(listOf(R.string.insufficient_duration, R.string.listening, R.string.thinking, R.string.interrupt_reply, R.string.interrupt_singing),
            listOf(0, 1, 2, 3, 6).map { d(it).getStatusTextResId() })
        assertNull(d(1, mic = false).getStatus())
        assertNull(d(1, mic = false).getStatusTextResId())
        assertEquals(R.drawable.listening, d(1, mic = null).getStatus())
    }
}
