/*
 * Robolectric tests that launch MainActivity through launchApp and talk to it as Dart would,
 * through callFromDart and sentToDart. They check the startup wiring (application class, current
 * activity, Koin, plug-in channels, the app channel, the first analytics event and the task
 * description color) and how widget and push intents reach Dart. Koin is stopped after each test
 * so that the next launch finds none running.
 */
package com.bratelin.ai.huobanai

import android.app.ActivityManager
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import com.bratelin.ai.huobanai.utils.AppManager
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @After fun tearDown() { stopKoin() }

    @Test fun appStartsAndMainActivityAnswersDart() {
        // A device's ActivityThread knows its package, which TaskDescription.Builder.setIcon reads.
        val bindData = Class.forName("android.app.ActivityThread\$AppBindData").getDeclaredConstructor()
            .apply { isAccessible = true }.newInstance()
        ReflectionHelpers.setField(bindData, "appInfo", RuntimeEnvironment.getApplication().applicationInfo)
        ReflectionHelpers.setField(android.app.ActivityThread.currentActivityThread(), "mBoundApplication", bindData)
        val app = launchApp()
        assertTrue(RuntimeEnvironment.getApplication() is DouDouApp)
        assertSame(app.get(), AppManager.getCurrentActivity())
        assertTrue(GlobalContext.getOrNull() != null)
        // Three plug-ins must answer getPlatformVersion with a string starting with Android; the
        // captcha plug-in is checked instead through init without arguments, which gives
        // INVALID_ARGS.
        for (plugin in listOf("volc_im", "volc_tos", "doudou_cv")) {
            assertTrue(app.dart.callFromDart(plugin, "getPlatformVersion", null).value.toString().startsWith("Android"))
        }
        assertEquals("INVALID_ARGS", app.dart.callFromDart("aliyun_captcha_flutter", "init", null).errorCode)
        // With nothing stored, the volume reads 100.
        assertEquals(100, app.dart.callFromDart(CHANNEL, "getRtcVolume", null).value)
        assertTrue(app.dart.callFromDart(CHANNEL, "nope", null).notImplemented)
        // Only the latest logged event is compared.
        assertEquals(listOf("main-activity-open"), com.bytedance.applog.AppLog.getEvents().map { it.first }.takeLast(1))
        // Polls the color every 50 ms for up to 5 s; the assert after the loop fails if it never
        // turned red.
        val deadline = System.currentTimeMillis() + 5000
        while (app.get().taskDescriptionColor() != Color.RED && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(Color.RED, app.get().taskDescriptionColor())
    }

    private fun MainActivity.taskDescriptionColor() =
        ReflectionHelpers.getField<ActivityManager.TaskDescription?>(this, "mTaskDescription")?.primaryColor

    @Test fun widgetTapTellsDart() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("from", "load-widget-info").putExtra("widget-id", 7).putExtra("size", 42)
        val app = launchApp(intent)
        // Int extras arrive in Dart as strings, with enter-point naming the lifecycle call that
        // read them.
        assertEquals(mapOf("widget-id" to "7", "size" to "42", "enter-point" to "onCreate"),
            app.dart.sentToDart("load-widget-info").single().arguments)
    }

    @Test fun pushTapTellsDartASecondLater() {
        fun push(id: String) = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("from", "push").putExtra("url-args", "page=$id").putExtra("notification_id", id)
        val app = launchApp(push("1"))
        // Nothing is sent at launch. Each push reaches Dart only after a second of main-looper
        // time, and the second one, delivered through newIntent, reports onNewIntent.
        assertTrue(app.dart.sentToDart("notification-click").isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        app.newIntent(push("2"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(listOf(
            mapOf("url-args" to "page=1", "notification-id" to "1", "enter-point" to "onCreate"),
            mapOf("url-args" to "page=2", "notification-id" to "2", "enter-point" to "onNewIntent")),
            app.dart.sentToDart("notification-click").map { it.arguments })
    }
}
