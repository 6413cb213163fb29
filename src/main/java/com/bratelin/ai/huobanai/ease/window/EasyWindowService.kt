/*
 * Keeps a foreground service running behind an ongoing-call notification for the floating-window
 * feature. Callers use the companion: start checks the overlay permission and launches the
 * service. onStartCommand then either stops the service or posts the notification, depending on
 * the intent action. onCreate publishes the running service in the static instance field and
 * onDestroy clears it; ensureService reads that field to decide whether another start is needed.
 */
package com.bratelin.ai.huobanai.ease.window

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import androidx.core.app.NotificationCompat
import com.bratelin.ai.huobanai.MainActivity
import com.bratelin.ai.huobanai.utils.SerivceUtils

/**
 * onStartCommand must run createForegroundService on each plain start, because
 * startForegroundService requires startForeground to follow shortly.
 */
class EasyWindowService : Service() {
    private lateinit var mContext: Context
    private var isDetached = false

    @SuppressLint("LaunchActivityFromNotification")
    private fun createForegroundService(intent: Intent): Int {
        try {
            // Creating a channel that already exists with this id is harmless, so repeat starts
            // can run this line again.
            val channel = NotificationChannel("rtc_float_service", "RTC浮窗服务", NotificationManager.IMPORTANCE_LOW)
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)

            // This action string is the one NotificationActionReceiver handles, but here it is
            // delivered to MainActivity, not to that receiver.
            val actionIntent = Intent(this, MainActivity::class.java).apply {
                action = "STOP_SERVICE_ACTION"
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            // A tap opens MainActivity, which stops the service (from Android 12 a receiver may not
            // open an activity from a notification); FLAG_IMMUTABLE is required from Android 12.
            val pendingIntent = PendingIntent.getActivity(
                this, 0, actionIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val builder = NotificationCompat.Builder(this, "rtc_float_service")
                .setContentTitle("语音通话中")
                .setContentText("点击返回通话界面")
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_LOW)

            try {
                builder.setSmallIcon(applicationInfo.icon)
            } catch (e: Exception) {
                builder.setSmallIcon(applicationInfo.icon)
            }

            // From API 34 (Android 14) the microphone service type is passed explicitly; older
            // versions use the two-argument call.
            if (Build.VERSION.SDK_INT >= 34) {
                startForeground(NOTIFICATION_ID, builder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
            } else {
                startForeground(NOTIFICATION_ID, builder.build())
            }
            // START_STICKY lets the system recreate the service after it is killed. The restart
            // arrives with a null intent, which onStartCommand answers with START_NOT_STICKY.
            return START_STICKY
        } catch (e: Exception) {
            e.printStackTrace()
            stopSelf()
            return START_NOT_STICKY
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        isDetached = false
        mContext = applicationContext
    }

    override fun onDestroy() {
        super.onDestroy()
        instance = null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, as on a sticky restart, returns START_NOT_STICKY without posting a
        // notification.
        intent ?: return START_NOT_STICKY
        when (intent.action) {
            Intent.ACTION_SHUTDOWN -> {
                stopSelf()
                return START_STICKY
            }
            "STOP_SERVICE" -> {
                // Passing true removes the notification before the service stops.
                stopForeground(true)
                stopSelf()
                return START_NOT_STICKY
            }
        }
        // Any other action, including none, goes to the foreground path; the intent itself is not
        // read there.
        return createForegroundService(intent)
    }

    companion object {
        private const val TAG = "FloatwingService"
        private const val NOTIFICATION_ID = 1

        /**
         * instance of service
         */
        @SuppressLint("StaticFieldLeak")
        var instance: EasyWindowService? = null

        /**
         * 检查浮窗权限是否开启
         */
        fun permissionGiven(context: Context): Boolean {
            return Settings.canDrawOverlays(context)
        }

        private fun ensureService(context: Context): Boolean {
            // The check is true when there is no instance or its isDetached flag is true, so
            // either case clears the field and starts again.
            if (instance == null || instance?.isDetached != false) {
                instance = null
                // 检查权限
                return if (permissionGiven(context)) {
                    context.startForegroundService(Intent(context, EasyWindowService::class.java))
                    // The thread pauses 100 ms at most once, and true is returned whether or not
                    // onCreate has set instance by then.
                    if (instance == null) {
                        Thread.sleep(100)
                    }
                    true
                } else {
                    false
                }
            }
            return true
        }

        /**
         * 开启浮窗服务
         */
        fun start(context: Context): Boolean {
            return ensureService(context)
        }

        /**
         * 检查服务是否正在运行
         */
        fun isRunning(context: Context): Boolean {
            // This asks the running-service list rather than reading instance, so it does not
            // depend on the static field.
            return SerivceUtils.getRunningService(context, EasyWindowService::class.java) != null
        }
    }
}
