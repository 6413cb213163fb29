/*
 * Uploads captured screenshots as JPEG objects through a TOS client and reports each result on the
 * main thread. initSdk builds the client off the main thread and stores the bucket and user id.
 * uploadScreenshot uses them to form the object key and, when no performance session is active,
 * opens one sized to the capture. Each upload records either a timed frame or a skipped frame with
 * CvPerformanceMonitor, then invokes uploadResultCallback. updateCredentials swaps in a new
 * client, and release drops it; after that, uploads fail until a client is built again.
 */
package com.bratelin.ai.huobanai.cv

import android.content.Context
import com.volcengine.tos.TOSV2
import com.volcengine.tos.TOSV2ClientBuilder
import com.volcengine.tos.model.`object`.PutObjectBasicInput
import com.volcengine.tos.model.`object`.PutObjectInput
import java.io.ByteArrayInputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * CV 截图上传到火山 TOS
 */
object CvTosManager {
    /**
     * uploadScreenshot needs this to open a performance session; while it is null, no session is
     * started there.
     */
    var context: Context? = null

    /**
     * success, key, etag, sizeBytes, isWatchdog, errorMsg, uploadDurationMs；在主线程回调
     */
    var uploadResultCallback: ((Boolean, String?, String?, Long, Boolean, String?, Long) -> Unit)? = null

    var bucket: String? = null
        private set

    private var userId: String? = null

    /**
     * Written from an IO coroutine in initSdk and read by uploads and isReady on other threads,
     * hence volatile.
     */
    @Volatile
    private var tos: TOSV2? = null

    fun initSdk(
        region: String, endpoint: String, accessKey: String, secretKey: String,
        securityToken: String, bucket: String, userId: String, callback: (Boolean) -> Unit
    ) {
        this.bucket = bucket
        this.userId = userId
        // The callback reports only whether the builder returned a client; bucket and userId are
        // already set even when building fails.
        CoroutineScope(Dispatchers.IO).launch {
            tos = buildClient(region, endpoint, accessKey, secretKey, securityToken)
            withContext(Dispatchers.Main) {
                callback(tos != null)
            }
        }
    }

    fun isReady(): Boolean = tos != null

    fun uploadScreenshot(imageBytes: ByteArray, cyberId: String, keyframeName: String, isWatchdog: Boolean) {
        // The bucket is read at call time, so a later updateCredentials does not change the target
        // of an upload already queued.
        val bucketName = bucket
        // Key: cv/<userId>/<cyberId>/<keyframeName>_<upload time in ms>.jpg
        val key = "cv/$userId/$cyberId/${keyframeName}_${System.currentTimeMillis()}.jpg"
        if (!CvPerformanceMonitor.isActive()) {
            // The virtual display mirrors the screen at its own size, so the target is the screen size.
            val w = ScreenCaptureHelper.width
            val h = ScreenCaptureHelper.height
            context?.let { CvPerformanceMonitor.startSession(it, cyberId, keyframeName, isWatchdog, "system", w, h, w, h) }
        }
        CoroutineScope(Dispatchers.IO).launch {
            val start = System.currentTimeMillis()
            var etag: String? = null
            var errorMsg: String? = null
            try {
                // A missing client becomes an ordinary failure, reported through the callback like
                // any other upload error.
                val client = tos ?: throw IllegalStateException("tos client is not inited")
                val basicInput = PutObjectBasicInput().setBucket(bucketName).setKey(key)
                    .setContentLength(imageBytes.size.toLong())
                etag = client.putObject(PutObjectInput().setPutObjectBasicInput(basicInput)
                    .setContent(ByteArrayInputStream(imageBytes))).etag
            } catch (e: Exception) {
                errorMsg = e.message ?: e.toString()
                CvLogger.e("[TOS] 上传失败 $key: $errorMsg")
            }
            val durationMs = System.currentTimeMillis() - start
            withContext(Dispatchers.Main) {
                if (errorMsg == null) {
                    // These timings come from the last frame sent to Flutter, not from imageBytes
                    // itself.
                    val acquireMs = ScreenCaptureHelper.lastAcquireMs
                    val compressMs = ScreenCaptureHelper.lastCompressMs
                    val sizeKB = imageBytes.size / 1024
                    // Example: 204800 bytes in 400 ms gives 204800*1000/1024/400 = 500 KB/s; a 0
                    // ms upload reports 0 instead of dividing by zero.
                    val speedKBps = if (durationMs > 0) (imageBytes.size * 1000L / 1024 / durationMs).toInt() else 0
                    CvPerformanceMonitor.recordFrame(acquireMs, compressMs, acquireMs + compressMs, durationMs.toInt(), sizeKB, speedKBps)
                } else {
                    CvPerformanceMonitor.recordSkippedFrame(errorMsg)
                }
                // success is true exactly when no exception was caught; etag stays null on
                // failure.
                uploadResultCallback?.invoke(errorMsg == null, key, etag, imageBytes.size.toLong(), isWatchdog, errorMsg, durationMs)
            }
        }
    }

    /**
     * 凭证过期后换新客户端
     */
    fun updateCredentials(region: String, endpoint: String, accessKey: String, secretKey: String, securityToken: String, bucket: String) {
        this.bucket = bucket
        // Built here (no network), so the very next upload already uses it; a failure leaves isReady false.
        tos = buildClient(region, endpoint, accessKey, secretKey, securityToken)
    }

    fun release() {
        // Only the client is dropped; bucket and userId stay, so updateCredentials alone is enough
        // to make uploads work again.
        tos = null
    }

    /**
     * Any exception from the builder is logged and turned into null, which isReady then reports as
     * not ready.
     */
    private fun buildClient(region: String, endpoint: String, accessKey: String, secretKey: String, securityToken: String): TOSV2? =
        try {
            TOSV2ClientBuilder().build(region, endpoint, accessKey, secretKey, securityToken)
        } catch (e: Exception) {
            CvLogger.e("[TOS] 创建客户端失败: ${e.message}")
            null
        }
}
