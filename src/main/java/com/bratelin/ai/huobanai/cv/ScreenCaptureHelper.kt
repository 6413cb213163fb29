/*
 * Drives screen capture from the permission request to JPEG frames streamed to Flutter.
 * onStartCapture asks for permission under the shared request code. The answer reaches
 * MediaProjectionService, which calls startCapture and then handleMediaProjectionResult to answer
 * the one pending listener. startCapture mirrors the screen into an ImageReader on its own thread
 * and compresses frames there. It posts them to the main thread for the event sink, dropping them
 * while paused or with no sink. setWindowWH must run first, because width, height and densityDpi
 * start at 0 and size the reader and display.
 */
package com.bratelin.ai.huobanai.cv

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.util.DisplayMetrics
import io.flutter.plugin.common.EventChannel
import java.io.ByteArrayOutputStream

/**
 * 屏幕采集：MediaProjection -> VirtualDisplay -> ImageReader，每帧压成 JPEG 发到 Flutter 的事件流
 * (常量见 ScreenCaptureHelperKt)
 */
object ScreenCaptureHelper {
    private const val JPEG_QUALITY = 80

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Read on the capture thread to skip compression when nothing listens, hence volatile.
     */
    @Volatile private var eventSink: EventChannel.EventSink? = null
    /**
     * Also read on the capture thread; a paused frame is dropped before compression and checked
     * again before sending.
     */
    @Volatile private var isPaused = false
    /**
     * Holds at most one pending permission listener; a second setOnMediaProjectionResult replaces
     * the first.
     */
    private var onMediaProjectionResult: ((Int, Intent?) -> Unit)? = null
    private var appContext: Context? = null
    private var mediaProjection: MediaProjection? = null
    private var virtualDisplay: VirtualDisplay? = null
    private var imageReader: ImageReader? = null
    private var captureThread: HandlerThread? = null
    var width = 0
        private set
    var height = 0
        private set
    private var densityDpi = 0

    /** Acquire and JPEG-compress times of the frame sent last, for CvPerformanceMonitor. */
    @Volatile var lastAcquireMs = 0
        private set
    @Volatile var lastCompressMs = 0
        private set

    fun attachEventSink(sink: EventChannel.EventSink) {
        eventSink = sink
    }

    fun detachEventSink() {
        eventSink = null
    }

    @Suppress("DEPRECATION")
    fun setWindowWH(activity: Activity) {
        val metrics = DisplayMetrics()
        // Real metrics include the system bars, so the reader covers the full physical screen.
        activity.windowManager.defaultDisplay.getRealMetrics(metrics)
        width = metrics.widthPixels
        height = metrics.heightPixels
        densityDpi = metrics.densityDpi
    }

    fun setOnMediaProjectionResult(callback: (Int, Intent?) -> Unit) {
        onMediaProjectionResult = callback
    }

    @Suppress("DEPRECATION")
    fun onStartCapture(activity: Activity) {
        appContext = activity.applicationContext
        val manager = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        // The result comes back to the activity under this code, the same one DouDouCvPlugin uses
        // when forwarding it to the plugin.
        activity.startActivityForResult(manager.createScreenCaptureIntent(), ScreenCaptureHelperKt.MEDIA_PROJECTION_REQUEST_CODE)
    }

    /**
     * 授权结果只回调一次，回调后即清除
     */
    fun handleMediaProjectionResult(resultCode: Int, data: Intent?) {
        // The field is cleared before invoking, so each listener runs at most once, even if it
        // registers a new listener from inside.
        val callback = onMediaProjectionResult
        onMediaProjectionResult = null
        callback?.invoke(resultCode, data)
    }

    /**
     * MediaProjectionService 拿到 projection 后调用，开始采集
     */
    fun startCapture(context: Context, projection: MediaProjection) {
        // A second start first tears down the previous projection, display, reader and thread.
        releaseCapture()
        appContext = context.applicationContext
        isPaused = false
        mediaProjection = projection
        val thread = HandlerThread("ScreenCapture").apply { start() }
        captureThread = thread
        val handler = Handler(thread.looper)
        // Required before createVirtualDisplay from API 34; a stop by the system releases everything.
        projection.registerCallback(object : MediaProjection.Callback() {
            override fun onStop() {
                // Posted to the main thread and ignored once this projection has been replaced or
                // released, including the stop that releaseCapture itself triggers, so an old
                // projection cannot end a newer capture.
                mainHandler.post { if (mediaProjection === projection) onStopCapture() }
            }
        }, handler)
        // With two buffers the display can fill one while the other is compressed;
        // acquireLatestImage discards older pending frames.
        val reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2)
        imageReader = reader
        reader.setOnImageAvailableListener({ r ->
            val acquireStart = SystemClock.elapsedRealtime()
            // Null when no new buffer is ready; the callback then does nothing.
            val image = r.acquireLatestImage() ?: return@setOnImageAvailableListener
            val compressStart = SystemClock.elapsedRealtime()
            val bytes = try {
                // Checked before compression, so a paused or unheard frame costs only the acquire.
                if (isPaused || eventSink == null) null else toJpeg(image)
            } finally {
                // The image must be closed even if compression throws; otherwise both buffers stay
                // held and the reader stops delivering frames.
                image.close()
            }
            val acquireMs = (compressStart - acquireStart).toInt()
            val compressMs = (SystemClock.elapsedRealtime() - compressStart).toInt()
            bytes?.let {
                mainHandler.post {
                    // Rechecked on the main thread because a pause or stop may have happened
                    // during compression; timings are stored only for frames actually sent.
                    if (!isPaused && isCapturing()) {
                        lastAcquireMs = acquireMs
                        lastCompressMs = compressMs
                        eventSink?.success(it)
                    }
                }
            }
        }, handler)
        // AUTO_MIRROR with the screen's size and density makes the display copy the default screen
        // into the reader's surface.
        virtualDisplay = projection.createVirtualDisplay(
            "ScreenCapture", width, height, densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.surface, null, handler
        )
        CvLogger.i("[CAPTURE] 开始采集 ${width}x$height")
    }

    private fun toJpeg(image: Image): ByteArray {
        val plane = image.planes[0]
        // Rows may be padded: copy the padded width, then crop to the image.
        val rowWidth = plane.rowStride / plane.pixelStride
        val padded = Bitmap.createBitmap(rowWidth, image.height, Bitmap.Config.ARGB_8888)
        // The reader's RGBA_8888 bytes copy straight into ARGB_8888, whose in-memory byte order is
        // also R, G, B, A.
        padded.copyPixelsFromBuffer(plane.buffer)
        val bitmap = if (rowWidth == image.width) padded else Bitmap.createBitmap(padded, 0, 0, image.width, image.height)
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
        // Both the cropped copy and the padded bitmap are recycled; only the JPEG bytes leave this
        // method.
        if (bitmap !== padded) bitmap.recycle()
        padded.recycle()
        return out.toByteArray()
    }

    fun onPauseCapture() {
        // The projection and display keep running; only frames are dropped.
        isPaused = true
    }

    fun onResumeCapture() {
        isPaused = false
    }

    fun onStopCapture() {
        // With nothing capturing, each release step finds null and skips it.
        releaseCapture()
        appContext?.let {
            it.stopService(Intent(it, MediaProjectionService::class.java))
            // Ending the session sends its CvPerformanceReport.
            CvPerformanceMonitor.endSession(it)
        }
    }

    private fun releaseCapture() {
        val projection = mediaProjection
        // Cleared before projection.stop(), so the onStop callback that stop triggers sees a
        // different projection and does not run onStopCapture again.
        mediaProjection = null
        virtualDisplay?.release()
        virtualDisplay = null
        // The reader is closed on the capture thread, after any frame it is still reading.
        val reader = imageReader
        imageReader = null
        // quitSafely lets the posted close, and any frame callback already queued, run before the
        // thread ends.
        captureThread?.let { Handler(it.looper).post { reader?.close() }; it.quitSafely() }
        captureThread = null
        projection?.stop()
        isPaused = false
    }

    /**
     * A paused capture still counts as capturing, since the projection is kept.
     */
    fun isCapturing(): Boolean = mediaProjection != null
}
