package com.bratelin.ai.huobanai

import android.content.Intent
import android.os.Looper
import java.time.Duration
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start command (README): `mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`.
 * Starts the app in Robolectric and prints each call that it sends to Dart. Not a test.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @After fun tearDown() { stopKoin() }

    @Test fun start() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        when (System.getProperty("start.from")) {
            "load-widget-info" -> intent.putExtra("from", "load-widget-info").putExtra("widget-id", 1).putExtra("size", 22)
            "push" -> intent.putExtra("from", "push").putExtra("url-args", "page=home").putExtra("notification_id", "1")
        }
        val app = launchApp(intent)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        println("${RuntimeEnvironment.getApplication().javaClass.simpleName} started, ${app.get().javaClass.simpleName} resumed")
        app.dart.sentToDart.forEach { println("to Dart: $it") }
    }
}
