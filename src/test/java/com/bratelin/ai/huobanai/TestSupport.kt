package com.bratelin.ai.huobanai

import android.content.Intent
import android.os.Looper
import backend.BackendServer
import com.bratelin.ai.huobanai.push.KoinInitProvider
import io.flutter.plugin.common.BinaryMessenger
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The app as Android starts it: Koin's provider, then MainActivity on the Flutter engine stand-in. */
fun launchApp(intent: Intent? = null): ActivityController<MainActivity> {
    Robolectric.setupContentProvider(KoinInitProvider::class.java)
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

/** The Dart side of the launched app's engine. */
val ActivityController<MainActivity>.dart: BinaryMessenger
    get() = get().flutterEngine!!.dartExecutor.binaryMessenger

const val CHANNEL = "fun.doudou.pal/channel"

/** Runs the main looper until nothing is due. */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

private var backendPort = 0

/** The backend stand-in with the data file of stubs/backend, on one port for the whole run: the app keeps its base URLs in statics. */
fun startBackend(): BackendServer =
    BackendServer.start(backendPort, File("stubs/backend/data.json")).also { backendPort = java.net.URI(it.url()).port }
