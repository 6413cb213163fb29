/*
 * Bridges Flutter to screen capture. The method channel "doudou_cv" turns calls into
 * ScreenCaptureHelper actions, and the event channel hands its sink to the helper while Dart
 * listens. Starting a capture needs an attached activity. Its Dart result is answered later by a
 * callback registered with the helper. The activity result listener takes the media projection
 * request: on success it starts MediaProjectionService with the grant, and otherwise it reports a
 * cancel to the helper.
 */
package pal.doudou.`fun`.doudou_cv

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.content.ContextCompat
import com.bratelin.ai.huobanai.cv.MediaProjectionService
import com.bratelin.ai.huobanai.cv.ScreenCaptureHelper
import com.bratelin.ai.huobanai.cv.ScreenCaptureHelperKt
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry

class DouDouCvPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
  private var methodChannel: MethodChannel? = null
  private var eventChannel: EventChannel? = null
  /**
   * Null while no activity is attached, including during a configuration change;
   * startScreenCapture then answers false.
   */
  private var activityPluginBinding: ActivityPluginBinding? = null
  /**
   * Kept as one instance so the same listener can be removed from an old binding and added to a
   * new one across configuration changes.
   */
  private var activityResultListener: PluginRegistry.ActivityResultListener? = null
  private var appContext: Context? = null

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    methodChannel = MethodChannel(flutterPluginBinding.binaryMessenger, "doudou_cv").apply {
      setMethodCallHandler(this@DouDouCvPlugin)
    }
    // 截屏
    eventChannel = EventChannel(flutterPluginBinding.binaryMessenger, "doudou_cv/screen_capture")
      .apply {
        this.setStreamHandler(object : EventChannel.StreamHandler {
          // A null sink attaches nothing, so the helper keeps whatever sink it had.
          override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
            events?.run {
              ScreenCaptureHelper.attachEventSink(events)
            }
          }

          override fun onCancel(arguments: Any?) {
            ScreenCaptureHelper.detachEventSink()
          }
        })
      }
    appContext = flutterPluginBinding.applicationContext
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "getPlatformVersion" -> {
        result.success("Android ${Build.VERSION.RELEASE}")
      }

      "startScreenCapture" -> {
        // The window size is taken from the current activity before capture begins.
        activityPluginBinding?.activity?.let {
          ScreenCaptureHelper.setWindowWH(it)
          // Flutter's result is only answered here, so the Dart call waits for the projection
          // outcome: RESULT_OK with non-null data gives true, anything else false.
          ScreenCaptureHelper.setOnMediaProjectionResult { resultCode, data ->
            if (resultCode == Activity.RESULT_OK && data != null) {
              result.success(true)
            } else {
              result.success(false)
            }
          }
          ScreenCaptureHelper.onStartCapture(it)
        } ?: run {
          // With no activity there is nothing to request permission from, so the call fails at
          // once.
          result.success(false)
        }
      }

      "pauseScreenCapture" -> {
        ScreenCaptureHelper.onPauseCapture()
        result.success(true)
      }

      "resumeScreenCapture" -> {
        ScreenCaptureHelper.onResumeCapture()
        result.success(true)
      }

      "stopScreenCapture" -> {
        // A failure while stopping is reported as false instead of a platform error.
        try {
          ScreenCaptureHelper.onStopCapture()
          result.success(true)
        } catch (e: Exception) {
          result.success(false)
        }
      }

      else -> {
        result.notImplemented()
      }
    }
  }


  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    // Clearing the handlers stops calls and stream events reaching this instance after detach.
    methodChannel?.setMethodCallHandler(null)
    methodChannel = null
    eventChannel?.setStreamHandler(null)
    eventChannel = null
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activityPluginBinding = binding

    // Only results for the media projection request code are acted on; every other request code is
    // ignored.
    activityResultListener = PluginRegistry.ActivityResultListener { requestCode, resultCode, data ->
      if (requestCode == ScreenCaptureHelperKt.MEDIA_PROJECTION_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
        // The grant's result code and intent, plus the activity class name, travel to the service
        // as extras.
        activityPluginBinding?.activity?.let { activity ->

          val intent = Intent(activity, MediaProjectionService::class.java).apply {
            putExtra("media_projection_result_code", resultCode)
            putExtra("media_projection_result_intent", data)
            putExtra("media_projection_activity_name", activity.componentName.className)
          }

          // ContextCompat uses startForegroundService on API 26 and later and startService before
          // that.
          ContextCompat.startForegroundService(activity, intent)
        }

      } else if (requestCode == ScreenCaptureHelperKt.MEDIA_PROJECTION_REQUEST_CODE) {
        // A denied or data-less result for the projection request is reported as canceled with
        // null data.
        ScreenCaptureHelper.handleMediaProjectionResult(
          Activity.RESULT_CANCELED, null
        )
      }
      // Returning false leaves the result unconsumed, so other listeners on the binding still
      // receive it.
      false
    }
    // Non-null here because it was assigned just above.
    binding.addActivityResultListener(activityResultListener!!)
  }

  override fun onDetachedFromActivityForConfigChanges() {
    // The listener is removed from the old binding but kept, so
    // onReattachedToActivityForConfigChanges can add it to the new one.
    activityResultListener?.let { activityPluginBinding?.removeActivityResultListener(it) }
    activityPluginBinding = null
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    activityPluginBinding = binding
    activityResultListener?.let { binding.addActivityResultListener(it) }
  }

  override fun onDetachedFromActivity() {
    activityResultListener?.let { activityPluginBinding?.removeActivityResultListener(it) }
    // Dropped on full detach; the next onAttachedToActivity builds a fresh listener.
    activityResultListener = null
    activityPluginBinding = null
  }

}
