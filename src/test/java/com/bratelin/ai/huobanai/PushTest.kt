package com.bratelin.ai.huobanai

import android.app.Application
import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.bratelin.ai.huobanai.push.PushHelperInterface
import com.bratelin.ai.huobanai.push.hms.HuaWeiMessageService
import com.bytedance.applog.AppLog
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private var seen = AppLog.getEvents().size

    @After fun tearDown() { stopKoin() }

    /** The "push" traces since the last call, as "action vendor code message". */
    private fun traces(): List<String> {
        val all = AppLog.getEvents()
        return all.drop(seen).also { seen = all.size }.filter { it.first == "push" }.map { e ->
            listOf("action", "vendor", "code", "message").map { e.second.optString(it) }.filter { it.isNotEmpty() }.joinToString(" ")
        }
    }

    /** Idles the main looper and runs the services Android was asked to start, until done() or 5 s. */
    private fun settle(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < deadline) {
            idle()
            shadowOf(app).nextStartedService?.let { startService(it) }
            Thread.sleep(10)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun startService(intent: Intent) =
        Robolectric.buildService(Class.forName(intent.component!!.className) as Class<Service>, intent).create().startCommand(0, 1)

    @Test fun eachVendorRegistersAndDeletesItsToken() {
        val dart = launchApp().dart
        // manufacturer, token tag, traces of the register, traces of deleteToken
        listOf(
            listOf("Xiaomi", "mi", "register xiaomi 200", ""),
            listOf("vivo", "vivo", "init vivo,register vivo 200", "unregister vivo 200"),
            listOf("HUAWEI", "hms", "register huawei 200", "unregister huawei 200"),
            listOf("HONOR", "honor", "register honor 200", "unregister honor 200"),
            listOf("OPPO", "oppo", "init oppo", "unregister oppo 0"),
            listOf("samsung", "", "", "")
        ).forEach { (maker, tag, registerTraces, deleteTraces) ->
            ShadowBuild.setManufacturer(maker)
            dart.sentToDart.clear()
            assertEquals(true, dart.callFromDart(CHANNEL, "registerForRemoteNotifications", null).value)
            val expected = registerTraces.split(",").filter { it.isNotEmpty() }
            val got = mutableListOf<String>()
            settle { got += traces(); got.size >= expected.size && dart.sentToDart("push-token").size == (if (tag.isEmpty()) 0 else 1) }
            assertEquals(maker, expected, got)
            val tokens = dart.sentToDart("push-token").map { it.arguments as Map<*, *> }
            if (tag.isEmpty()) { assertEquals(emptyList<Any>(), tokens); return@forEach }
            assertEquals(maker, tag, tokens.single()["vendor"])
            assertTrue(maker, (tokens.single()["token"] as String).startsWith("$tag-"))

            GlobalContext.get().get<PushHelperInterface>(named(tag)).deleteToken(app)
            val deleted = deleteTraces.split(",").filter { it.isNotEmpty() }
            got.clear()
            settle { got += traces(); got.size >= deleted.size }
            assertEquals(maker, deleted, got)
        }
        assertEquals(null, shadowOf(app).nextStartedService)
    }

    @Test fun xiaomiClickOpensAppAndTellsDartTwoSecondsLater() {
        val dart = launchApp().dart
        app.sendBroadcast(Intent("com.xiaomi.mipush.sdk.MESSAGE_CLICKED").setPackage(app.packageName)
            .putExtra("extra", Bundle().apply { putString("doudou_param", "page=7") }))
        idle()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, started.flags)
        val open = AppLog.getEvents().last { it.first == "main-activity-open" }.second
        assertEquals("mi-push push page=7", listOf("enter-point", "by", "url-args").joinToString(" ") { open.getString(it) })
        assertEquals(emptyList<Any>(), dart.sentToDart("notification-click"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(mapOf("url-args" to "page=7"), dart.sentToDart("notification-click").single().arguments)
    }

    @Test fun failedRegisterIsTracedAndNullTokensAreDropped() {
        val dart = launchApp().dart
        app.sendBroadcast(Intent("com.xiaomi.mipush.sdk.COMMAND_RESULT").setPackage(app.packageName)
            .putExtra("command", "register").putExtra("code", 70000001L).putExtra("reason", "network down"))
        app.sendBroadcast(Intent("com.vivo.push.sdk.REG_ID").setPackage(app.packageName))
        idle()
        startService(Intent("com.huawei.hms.push.NEW_TOKEN").setClass(app, HuaWeiMessageService::class.java))
        assertEquals(listOf("register xiaomi -1 network down"), traces())
        assertEquals(emptyList<Any>(), dart.sentToDart("push-token"))
    }
}
