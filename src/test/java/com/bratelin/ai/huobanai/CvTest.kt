/*
 * Drives the app's screen-capture and screenshot-upload channels from the Dart side and checks
 * what comes back, with the Android consent flow and the media-projection service simulated under
 * Robolectric. Capture tests ask for capture, answer the consent request with a hand-built
 * projection token, then run the started service by hand, because only that lets the pending Dart
 * reply arrive. Upload tests point the store client at a local backend and read each put's outcome
 * from the onCvTosUploadResult messages sent back to Dart. The capture helper and the performance
 * monitor are process-wide singletons, so each test ends by stopping capture, closing any monitor
 * session and stopping Koin.
 */
package com.bratelin.ai.huobanai

import android.app.Activity
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Point
import android.hardware.display.VirtualDisplay
import android.media.projection.IMediaProjection
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.HandlerThread
import android.os.IInterface
import android.util.DisplayMetrics
import com.bratelin.ai.huobanai.cv.CvPerformanceMonitor
import com.bratelin.ai.huobanai.cv.MediaProjectionService
import com.bratelin.ai.huobanai.cv.ScreenCaptureHelper
import com.bratelin.ai.huobanai.cv.ScreenCaptureHelperKt
import com.bytedance.applog.AppLog
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import java.lang.reflect.Proxy
import java.security.MessageDigest
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class CvTest {
    /**
     * Set by the fake projection when its stop method is invoked; the first test reads it after
     * stopScreenCapture to show the projection was released.
     */
    private var projectionStopped = false

    @After fun tearDown() {
        // Runs even when a test fails partway, so a capture left running cannot carry into the
        // next test through the shared helper.
        ScreenCaptureHelper.onStopCapture()
        // An upload without a capture leaves its session open; the next test starts its own.
        CvPerformanceMonitor.endSession(RuntimeEnvironment.getApplication())
        // Releases the global Koin context so the next test's launch can start it again.
        stopKoin()
    }

    /**
     * Polls the condition every 20 ms for up to 10 seconds, idling the main looper each round so
     * replies posted from worker threads get delivered.
     */
    private fun waitFor(what: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < deadline) { Thread.sleep(20); idle() }
        // Checks the condition again after the loop, so one that never became true fails here
        // rather than letting the test read a half-finished reply.
        assertTrue(what())
    }

    /** What the system's consent dialog returns: a projection token (Robolectric has no projection service). */
    private fun consent(): Intent {
        // The projection's binder; asBinder answers with this same object, so the token and the
        // interface point at each other.
        val binder = Binder()
        // A dynamic proxy stands in for the projection: every call returns null except asBinder,
        // and a stop call is only recorded.
        val projection = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IMediaProjection::class.java)) { _, m, _ ->
            if (m.name == "stop") projectionStopped = true
            if (m.name == "asBinder") binder else null
        }
        // Attaching the proxy under the interface descriptor makes a local lookup on the binder
        // return the proxy itself rather than a remote stub.
        binder.attachInterface(projection as IInterface, "android.media.projection.IMediaProjection")
        // The binder travels in the result data under the extra key that is read when consent is
        // turned into a projection.
        return Intent().putExtras(Bundle().apply { putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder) })
    }

    /** Dart asks for capture; the consent request is answered with (code, data); returns the reply. */
    private fun start(app: org.robolectric.android.controller.ActivityController<MainActivity>, code: Int, data: Intent?): BinaryMessenger.Reply {
        // The reply stays open while the consent request is pending and is answered only after the
        // result is handed back; for a granted request, the service must also have started.
        val reply = app.dart.callFromDart("doudou_cv", "startScreenCapture", null)
        val request = shadowOf(app.get()).nextStartedActivityForResult
        // The request launched from the activity must carry the code the helper matches when its
        // result comes back.
        assertEquals(ScreenCaptureHelperKt.MEDIA_PROJECTION_REQUEST_CODE, request.requestCode)
        assertFalse(reply.done)
        // Delivers the result to the activity as if the dialog had closed with this code and data.
        shadowOf(app.get()).receiveResult(request.intent, code, data)
        return reply
    }

    @Test fun consentStartsTheServiceThatCaptures() {
        val app = launchApp()
        val frames = mutableListOf<Any?>()
        app.dart.listenFromDart("doudou_cv/screen_capture", null, object : EventChannel.EventSink {
            override fun success(event: Any?) { frames.add(event) }
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {}
            override fun endOfStream() {}
        })
        val reply = start(app, Activity.RESULT_OK, consent())
        val shadowApp = shadowOf(RuntimeEnvironment.getApplication())
        // Robolectric only records started services, so the start intent is taken here and the
        // service is driven by hand below; the second read being null shows there was exactly one
        // start.
        val startIntent = shadowApp.nextStartedService
        assertNull(shadowApp.nextStartedService)
        // Consent alone does not answer Dart: the reply waits for the service to come up.
        assertFalse(reply.done)
        // Creating and starting the service with the recorded intent turns the consent into a
        // projection; it must run as a media-projection foreground service, and only then is the
        // reply true.
        val service = Robolectric.buildService(MediaProjectionService::class.java, startIntent).create().startCommand(0, 1).get()
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION, service.foregroundServiceType)
        assertEquals(true, reply.value)
        assertTrue(ScreenCaptureHelper.isCapturing())

        // The projection mirrors the screen, at the size setWindowWH took, into the ImageReader's surface.
        val display = ReflectionHelpers.getField<VirtualDisplay>(ScreenCaptureHelper, "virtualDisplay")
        val metrics = DisplayMetrics().also { @Suppress("DEPRECATION") app.get().windowManager.defaultDisplay.getRealMetrics(it) }
        assertEquals(Point(metrics.widthPixels, metrics.heightPixels), Point().also { display.display.getRealSize(it) })
        // Robolectric's ImageReader gives a frame no pixel planes, so only a paused frame (dropped unread) can run.
        assertEquals(true, app.dart.callFromDart("doudou_cv", "pauseScreenCapture", null).value)
        // Drawing once onto the display's surface queues a frame for the ImageReader, as a
        // mirrored screen would.
        val canvas = display.surface!!.lockCanvas(null)
        display.surface!!.unlockCanvasAndPost(canvas)
        // The reader's callbacks run on the helper's capture thread, so its looper is idled first,
        // then the main looper for anything posted back to Dart.
        shadowOf(ReflectionHelpers.getField<HandlerThread>(ScreenCaptureHelper, "captureThread").looper).idle()
        idle()
        // No event reached the listener: while capture is paused, the frame is dropped without
        // being read.
        assertTrue(frames.isEmpty())
        // Resumes before stopping, so the stop path runs from the capturing state.
        assertEquals(true, app.dart.callFromDart("doudou_cv", "resumeScreenCapture", null).value)

        assertEquals(true, app.dart.callFromDart("doudou_cv", "stopScreenCapture", null).value)
        assertFalse(ScreenCaptureHelper.isCapturing())
        // Stopping capture must also stop the projection and the foreground service.
        assertTrue(projectionStopped)
        assertEquals(MediaProjectionService::class.java.name, shadowApp.nextStoppedService.component?.className)
        // getPlatformVersion answers "Android " followed by the release string.
        assertEquals("Android ${Build.VERSION.RELEASE}", app.dart.callFromDart("doudou_cv", "getPlatformVersion", null).value)
    }

    @Test fun consentRefusedOrEmptyAnswersFalse() {
        val app = launchApp()
        val shadowApp = shadowOf(RuntimeEnvironment.getApplication())
        // A cancelled dialog and an OK without data both answer false, without starting the
        // service.
        assertEquals(false, start(app, Activity.RESULT_CANCELED, null).value)
        assertEquals(false, start(app, Activity.RESULT_OK, null).value)
        // Neither of the two answers above reached the service.
        assertNull(shadowApp.nextStartedService)
        // Consent whose data holds no projection: the service stops itself and answers false.
        val reply = start(app, Activity.RESULT_OK, Intent())
        // The empty Intent does start the service; running it is what produces the false reply.
        val service = Robolectric.buildService(MediaProjectionService::class.java, shadowApp.nextStartedService).create().startCommand(0, 1).get()
        assertEquals(false, reply.value)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertFalse(ScreenCaptureHelper.isCapturing())
        // With no activity attached, nothing is asked and the answer is false.
        app.get().flutterEngine!!.activityControlSurface.detachFromActivity()
        // Without an activity there is nothing to launch the consent request from, so the reply is
        // already answered when the call returns.
        assertEquals(false, app.dart.callFromDart("doudou_cv", "startScreenCapture", null).value)
    }

    @Test fun cvScreenshotsUploadToTheStore() {
        val backend = startBackend()
        try {
            val dart = launchApp().dart
            fun call(method: String, args: Any?) = dart.callFromDart(CHANNEL, method, args)
            // Every upload uses the watchdog flag and a fixed cyber id and keyframe name, which
            // reappear in the result key and fields.
            fun upload(bytes: ByteArray?) = call("uploadCvScreenshot", mapOf("imageBytes" to bytes, "cyberId" to "c7", "keyframeName" to "kf", "isWatchdog" to true)).value
            // Upload outcomes come back asynchronously as messages to Dart, one per accepted
            // upload, in order.
            fun results() = dart.sentToDart("onCvTosUploadResult").map { it.arguments as Map<*, *> }
            // Seven bytes whose size and MD5 are checked against the result fields and the stored
            // object.
            val jpeg = byteArrayOf(-1, -40, 1, 2, 3, -1, -39)
            // Before initCvTos, an upload is refused at once with false.
            assertEquals(false, upload(jpeg))
            val creds = mapOf("region" to "cn-beijing", "endpoint" to backend.url(), "accessKey" to "ak1", "secretKey" to "sk1",
                "securityToken" to "st1", "bucket" to "cv-one", "userId" to "u1")
            val init = call("initCvTos", creds)
            // initCvTos answers from a worker thread, so the test waits for the reply before
            // reading it.
            waitFor { init.done }
            assertEquals(true, init.value)
            assertEquals(true, call("isCvTosReady", null).value)
            // Null image bytes are refused even when the store is ready.
            assertEquals(false, upload(null))
            // true only means the upload was accepted; its outcome arrives later.
            assertEquals(true, upload(jpeg))
            waitFor { results().size == 1 }
            val first = results()[0]
            val key = first["key"] as String
            // Keys follow cv/<userId>/<cyberId>/<keyframeName>_<digits>.jpg, here
            // cv/u1/c7/kf_<digits>.jpg.
            assertTrue(key, key.matches(Regex("cv/u1/c7/kf_\\d+\\.jpg")))
            // The size is the byte count as a Long, 7 here, and a successful put has an empty
            // error message.
            assertEquals(listOf(true, "cv-one", jpeg.size.toLong(), true, ""), listOf(first["success"], first["bucket"], first["size"], first["isWatchdog"], first["errorMsg"]))
            // The etag from the backend contains the lowercase hex MD5 of the uploaded bytes.
            assertTrue((first["etag"] as String).contains(MessageDigest.getInstance("MD5").digest(jpeg).joinToString("") { "%02x".format(it) }))
            assertTrue((first["uploadDurationMs"] as Long) > 0)
            assertArrayEquals(jpeg, backend.`object`("cv-one", key))

            // New credentials take effect for the next upload; a bad bucket name comes back as an error.
            assertEquals(true, call("updateCvTosCredentials", creds + mapOf("accessKey" to "ak2", "bucket" to "cv-two")).value)
            upload(jpeg)
            waitFor { results().size == 2 }
            val second = results()[1]["key"] as String
            assertArrayEquals(jpeg, backend.`object`("cv-two", second))
            // The request's signature carries the new access key, so the updated credentials are
            // the ones used to sign.
            assertTrue(backend.lastHeaders("/cv-two/$second").getFirst("Authorization").contains("ak2/"))
            call("updateCvTosCredentials", creds + mapOf("bucket" to "x"))
            upload(jpeg)
            waitFor { results().size == 3 }
            // A failed put still produces a result message, with success false and an empty etag.
            assertEquals(listOf(false, ""), listOf(results()[2]["success"], results()[2]["etag"]))
            assertTrue((results()[2]["errorMsg"] as String).isNotEmpty())

            // After release the client is no longer ready, and uploads are refused again.
            assertEquals(true, call("releaseCvTos", null).value)
            assertEquals(false, call("isCvTosReady", null).value)
            assertEquals(false, upload(jpeg))
            // Init with an empty endpoint and region fails and answers false.
            val failed = call("initCvTos", creds + mapOf("endpoint" to "", "region" to ""))
            waitFor { failed.done }
            assertEquals(false, failed.value)
        } finally {
            backend.stop()
        }
    }

    @Test fun captureSessionSendsOnePerformanceReport() {
        val backend = startBackend()
        try {
            val app = launchApp()
            fun call(method: String, args: Any?) = app.dart.callFromDart(CHANNEL, method, args)
            val creds = mapOf("region" to "cn-beijing", "endpoint" to backend.url(), "accessKey" to "ak1", "secretKey" to "sk1",
                "securityToken" to "st1", "bucket" to "cv-one", "userId" to "u1")
            val init = call("initCvTos", creds)
            waitFor { init.done }
            // Starting capture opens the monitor session that the uploads below are recorded into.
            val reply = start(app, Activity.RESULT_OK, consent())
            Robolectric.buildService(MediaProjectionService::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedService).create().startCommand(0, 1)
            assertEquals(true, reply.value)
            // Reports logged by earlier tests are counted, so only the one from this session is
            // read below.
            val reports = AppLog.getEvents().filter { it.first == "CvPerformanceReport" }.size
            // 3000 bytes gives image_size_max_kb 2, because 3000 / 1024 truncates to 2.
            val upload = mapOf("imageBytes" to ByteArray(3000), "cyberId" to "c7", "keyframeName" to "kf", "isWatchdog" to false)
            call("uploadCvScreenshot", upload)
            waitFor { app.dart.sentToDart("onCvTosUploadResult").size == 1 }
            // A put that fails (a bad bucket name) counts as a skipped frame.
            call("updateCvTosCredentials", creds + mapOf("bucket" to "x"))
            call("uploadCvScreenshot", upload)
            waitFor { app.dart.sentToDart("onCvTosUploadResult").size == 2 }
            // Stopping capture closes the session and logs its report.
            assertEquals(true, app.dart.callFromDart("doudou_cv", "stopScreenCapture", null).value)
            // single() fails unless exactly one new report appeared.
            val report = AppLog.getEvents().filter { it.first == "CvPerformanceReport" }.drop(reports).single().second
            val metrics = DisplayMetrics().also { @Suppress("DEPRECATION") app.get().windowManager.defaultDisplay.getRealMetrics(it) }
            val size = "${metrics.widthPixels}x${metrics.heightPixels}"
            // The two uploads count as two frames, and the failed put is the one skipped; the
            // screen and target resolutions both equal the real display size.
            assertEquals(listOf(2, 1, "kf", size, size, 2), listOf("total_frames", "skipped_frames", "keyframe_name",
                "screen_resolution", "target_resolution", "image_size_max_kb").map { report.get(it) })
            // The session is closed once its report has been sent.
            assertFalse(CvPerformanceMonitor.isActive())
            call("releaseCvTos", null)
        } finally {
            backend.stop()
        }
    }

    @Test fun performanceStatsAndAnomalyThresholds() {
        val ctx = RuntimeEnvironment.getApplication()
        val before = AppLog.getEvents().size
        // Only events logged after this test began are looked at, since AppLog keeps events from
        // earlier tests.
        fun events(name: String) = AppLog.getEvents().drop(before).filter { it.first == name }.map { it.second }
        // Each session uses a 1080x2400 screen scaled to 540x1200, records the frames and then the
        // skipped ones, and ends; ending logs a report and, past a limit, an anomaly event.
        fun session(frames: Int, skipped: Int, process: (Int) -> Int, upload: (Int) -> Int) {
            CvPerformanceMonitor.startSession(ctx, "c7", "kf", false, "system", 1080, 2400, 540, 1200)
            // The fifth argument alternates between 40 and 41, giving image_size_max_kb 41; the
            // last is 0 for frame 1 and 100 + i after that, so the minimum speed is 102, from
            // frame 2.
            for (i in 1..frames) CvPerformanceMonitor.recordFrame(2, 3, process(i), upload(i), 40 + i % 2, if (i == 1) 0 else 100 + i)
            repeat(skipped) { CvPerformanceMonitor.recordSkippedFrame("busy") }
            CvPerformanceMonitor.endSession(ctx)
        }
        // 100 frames: P95 is the 96th value, not the maximum; a 0 speed is left out of the speeds.
        session(100, 10, { it }, { 2 * it })
        val report = events("CvPerformanceReport").last()
        // Worked values: 100 frames + 10 skipped = 110 total; 10 / 110 = 9.09%, reported as 9;
        // process times 1..100 average 50.5, reported as 51, with P95 96; upload times 2..200 give
        // a max of 200 and P95 192.
        assertEquals(listOf(110, 10, 9, 51, 100, 96, 200, 192, 41, 102, false),
            listOf("total_frames", "skipped_frames", "skip_rate_percent", "process_avg_ms", "process_max_ms", "process_p95_ms",
                "upload_max_ms", "upload_p95_ms", "image_size_max_kb", "upload_speed_min_kbps", "has_anomaly").map { report.get(it) })
        assertTrue(events("CvPerformanceAnomaly").isEmpty())
        assertFalse(CvPerformanceMonitor.isActive())

        // Past the limits: skip rate over 10%, a maximum over 500 ms (500 itself is within).
        session(17, 3, { if (it == 5) 501 else 20 }, { if (it == 5) 500 else 30 })
        assertEquals(true, events("CvPerformanceReport").last().get("has_anomaly"))
        val anomaly = events("CvPerformanceAnomaly").single()
        // Reasons are joined by commas, skip rate first and then process latency, each with its
        // value; the 500 ms upload is not listed.
        assertEquals("high_skip_rate:15%,high_process_latency:501ms", anomaly.get("anomaly_reasons"))
        assertEquals(listOf(20, 3, 501, 500), listOf("total_frames", "skipped_frames", "process_max_ms", "upload_max_ms").map { anomaly.get(it) })

        // Past the frame cap, skipped frames stop counting too.
        session(700, 5, { 20 }, { 30 })
        // With 700 frames recorded, the 5 skipped frames added after them leave skipped_frames at
        // 0.
        assertEquals(listOf(700, 0), listOf("total_frames", "skipped_frames").map { events("CvPerformanceReport").last().get(it) })
    }
}
