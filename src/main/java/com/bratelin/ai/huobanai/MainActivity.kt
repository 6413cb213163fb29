/*
 * Flutter host activity that wires native channels into the engine, locks portrait orientation,
 * and routes each launch or new intent by its "from" extra to a widget, push or default path.
 * Every path records a main-activity-open tracking event, and the widget and push paths also
 * forward the intent data to Flutter through FlutterCommunicationManager. Media projection results
 * bypass the superclass and go to DouDouCvPlugin. After creation, all home screen widgets are
 * refreshed, and the recents task label, icon and color are set one second later.
 */
package com.bratelin.ai.huobanai

import android.annotation.TargetApi
import android.app.ActivityManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import cl.puntito.simple_pip_mode.PipCallbackHelperActivityWrapper
import com.bratelin.ai.huobanai.cv.DouDouCvPlugin
import com.bratelin.ai.huobanai.cv.ScreenCaptureHelperKt
import com.bratelin.ai.huobanai.ease.window.EasyWindowService
import com.bratelin.ai.huobanai.utils.FlutterCommunicationManager
import com.bratelin.ai.huobanai.utils.TraceApi
import io.flutter.embedding.engine.FlutterEngine
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity: PipCallbackHelperActivityWrapper() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Superclass setup runs first, so the engine is configured before the communication
        // manager and the capture plugin attach to it.
        super.configureFlutterEngine(flutterEngine)

        FlutterCommunicationManager.setup(context, flutterEngine)
        DouDouCvPlugin.onAttachedToEngine(context, flutterEngine)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Only the screen capture request code is intercepted; every other code still reaches the
        // superclass.
        if(requestCode == ScreenCaptureHelperKt.MEDIA_PROJECTION_REQUEST_CODE) {
            DouDouCvPlugin.handleMediaProjectionResult(resultCode, intent)
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        handleIntent(intent, "onCreate")
        // Runs on every creation, so reopening the app refreshes all placed widgets.
        UpdateWidgetHelper.updateAllWidgets(context)
        scheduleChangeTaskDescriptionColor()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent, "onNewIntent")
    }

    private fun handleIntent(intent: Intent, enterPoint: String) {
        // The call notification's tap: end the call service as the app comes forward.
        if (intent.action == "STOP_SERVICE_ACTION") stopService(Intent(this, EasyWindowService::class.java))
        val from = intent.getStringExtra("from")
        val extras = intent.extras
        // Logs every non-empty extra key; Bundle.getString yields null for values that are not
        // strings, such as the int widget-id.
        if (extras != null) {
            for (k in extras.keySet()) {
                if (!TextUtils.isEmpty(k)) {
                    Log.e("frc", "[Intent] key is " + k + " value is " + intent.extras?.getString(k))
                }
            }
        }
        // A missing "from" extra is null and falls to the default path.
        when (from) {
            "load-widget-info" -> openByWidget(intent, enterPoint)
            "push" -> GlobalScope.launch(Dispatchers.Main) {
                delay(1000)
                openByPush(intent, enterPoint)
            }
            else -> openByDefault(enterPoint)
        }
    }

    private fun openByDefault(enterPoint: String) {
        traceMainPageOpenEvent(mapOf("enter-point" to enterPoint, "by" to "default"))
    }

    private fun openByPush(intent: Intent, enterPoint: String) {
        // Missing extras become empty strings, so the tracking and Flutter maps keep plain String
        // values.
        val jumpUrl = intent.getStringExtra("url-args") ?: ""
        val notificationId = intent.getStringExtra("notification_id") ?: ""
        traceMainPageOpenEvent(mapOf("enter-point" to enterPoint, "by" to "push", "jump_url" to jumpUrl, "notification-id" to notificationId))
        FlutterCommunicationManager.sendMessageToFlutter("notification-click", mapOf("url-args" to jumpUrl, "notification-id" to notificationId, "enter-point" to enterPoint))
    }

    private fun openByWidget(intent: Intent, enterPoint: String) {
        // Absent extras default to -1, which reaches Flutter as the text "-1".
        val id = intent.getIntExtra("widget-id", -1)
        val size = intent.getIntExtra("size", -1)
        traceMainPageOpenEvent(mapOf("enter-point" to enterPoint, "by" to "widget"))
        FlutterCommunicationManager.sendMessageToFlutter(
            "load-widget-info",
            mapOf(
                "widget-id" to id.toString(),
                "size" to size.toString(),
                "enter-point" to enterPoint
            )
        )
    }

    private fun scheduleChangeTaskDescriptionColor() {
        // The timer thread is not a daemon, and the task runs once, 1000 ms later, off the main
        // thread.
        Timer("ChangingTaskDescriptionColor", false).schedule(object : TimerTask() {
            override fun run() {
                // API 28 and up use the resource-id forms, while older versions decode the
                // launcher bitmap.
                val taskDescription = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    setTaskDescriptionP()
                } else {
                    setTaskDescriptionBeforeP()
                }
                setTaskDescription(taskDescription)
            }
        }, 1000)
    }

    @Suppress("DEPRECATION")
    private fun setTaskDescriptionBeforeP(): ActivityManager.TaskDescription {
        val icon = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher)
        return ActivityManager.TaskDescription("逗逗游戏伙伴", icon, Color.RED)
    }

    @TargetApi(28)
    private fun setTaskDescriptionP(): ActivityManager.TaskDescription {
        // From API 33 the builder is used, and API 28 to 32 use the constructor that takes a
        // resource id.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityManager.TaskDescription.Builder()
                .setLabel("逗逗游戏伙伴")
                .setIcon(R.mipmap.ic_launcher)
                .setPrimaryColor(Color.RED)
                .build()
        } else {
            ActivityManager.TaskDescription("逗逗游戏伙伴", R.mipmap.ic_launcher, Color.RED)
        }
    }

    private fun traceMainPageOpenEvent(params: Map<String, String>) {
        TraceApi.event3(context, "main-activity-open", params)
    }
}
