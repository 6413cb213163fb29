/*
 * A foreground service turns the permission result carried in its start intent into a
 * MediaProjection and starts ScreenCaptureHelper on it. Every start ends with exactly one call to
 * ScreenCaptureHelper.handleMediaProjectionResult. It sends OK with the intent when capture began.
 * Otherwise it tears down, stops the service and sends CANCELED. START_NOT_STICKY keeps the system
 * from recreating the service on its own after it is killed.
 */
package com.bratelin.ai.huobanai.cv

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat

/**
 * 录屏前台服务：拿到用户授权后创建 MediaProjection，交给 ScreenCaptureHelper 采集
 */
class MediaProjectionService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    @Suppress("DEPRECATION")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A missing intent or extra counts as RESULT_CANCELED, for which getMediaProjection
        // returns null, so the start fails.
        val resultCode = intent?.getIntExtra(ScreenCaptureHelperKt.EXTRA_RESULT_CODE, Activity.RESULT_CANCELED) ?: Activity.RESULT_CANCELED
        val data = intent?.getParcelableExtra<Intent>(ScreenCaptureHelperKt.EXTRA_RESULT_INTENT)
        val started = try {
            // From API 29 the projection may only be created after startForeground with this type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, buildNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION)
            } else {
                startForeground(NOTIFICATION_ID, buildNotification())
            }
            val manager = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            val projection = data?.let { manager.getMediaProjection(resultCode, it) }
            // startCapture returns Unit, so this is true only when a projection existed and
            // startCapture did not throw.
            projection?.let { ScreenCaptureHelper.startCapture(this, it) } != null
        } catch (e: Exception) {
            CvLogger.e("[CAPTURE] 启动录屏失败: ${e.message}")
            false
        }
        // startScreenCapture waits for exactly one answer: granted only when capture is running.
        if (started) {
            ScreenCaptureHelper.handleMediaProjectionResult(Activity.RESULT_OK, data)
        } else {
            // Releases whatever a partial startCapture set up and, if a context was stored, ends
            // the performance session before the service stops itself.
            ScreenCaptureHelper.onStopCapture()
            stopSelf()
            ScreenCaptureHelper.handleMediaProjectionResult(Activity.RESULT_CANCELED, null)
        }
        return START_NOT_STICKY
    }

    /**
     * From API 26 a notification needs a channel; creating one that already exists does not
     * duplicate it, so this runs on every start.
     */
    private fun buildNotification() = run {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, "屏幕采集服务", NotificationManager.IMPORTANCE_LOW)
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("屏幕采集中")
            .setSmallIcon(applicationInfo.icon)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }

    companion object {
        private const val CHANNEL_ID = "media_projection_service"
        /**
         * startForeground rejects an id of 0; any other fixed id works.
         */
        private const val NOTIFICATION_ID = 0x48
    }
}
