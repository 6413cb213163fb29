/*
 * Connects a Flutter method channel to an Android captcha client, handling the calls "init",
 * "verify", "cancel" and "destroy". "init" builds a config from the call arguments and creates the
 * client from the attached Activity, so it must run before "verify". "verify" keeps its Result in
 * pendingResult; whichever of the success callback, the error callback or "cancel" reaches it
 * first answers it and clears it. The ActivityAware callbacks keep the activity field current. On
 * a successful verify, the message is read as JSON to fill five captcha fields, which fall back to
 * empty strings.
 */
package com.example.aliyun_captcha_flutter

import android.app.Activity
import com.alicom.gtcaptcha4.AlicomCaptcha4Config
import com.alicom.gtcaptcha4.a_2
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import org.json.JSONObject

class AliyunCaptchaFlutterPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    private lateinit var channel: MethodChannel
    /**
     * Set only by "init" and cleared by "destroy". While it is null, "verify" is refused with
     * NOT_INITIALIZED.
     */
    private var captchaClient: a_2? = null
    /**
     * Holds the Result of the verify that is still in flight. Each path that answers it sets it to
     * null first or right after, so a later callback finds null and sends nothing.
     */
    private var pendingResult: Result? = null
    /**
     * This is null between a detach and the next attach, including during a configuration change.
     * A call to "init" or "verify" in that window gets an error instead of a client call.
     */
    private var activity: Activity? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The channel name must equal the one the Dart side opens, or no calls arrive here.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "aliyun_captcha_flutter")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "init" -> {
                val appKey = call.argument<String>("appKey")
                // If an argument is absent, the defaults are debug false, language "zh", timeout
                // 10000 and canceledOnTouchOutside true.
                val debug = call.argument<Boolean>("debug") ?: false
                val language = call.argument<String>("language") ?: "zh"
                val timeout = call.argument<Int>("timeout") ?: 10000
                val canceledOnTouchOutside = call.argument<Boolean>("canceledOnTouchOutside") ?: true

                // Both appKey and an attached activity are required; without either, no client is
                // built.
                if (appKey != null && activity != null) {
                    try {
                        val config = AlicomCaptcha4Config.Builder()
                            .setDebug(debug)
                            .setLanguage(language)
                            .setTimeOut(timeout)
                            .setCanceledOnTouchOutside(canceledOnTouchOutside)
                            .build()

                        // activity is a mutable property, so Kotlin cannot smart-cast it here; the
                        // !! depends on the null check above.
                        captchaClient = a_2
                            .e(activity!!)
                            .f(appKey, config)

                        result.success(mapOf("success" to true))
                    } catch (e: Exception) {
                        result.error("INIT_FAILED", "初始化失败: ${e.message}", null)
                    }
                } else {
                    result.error("INVALID_ARGS", "Missing captchaId or activity not attached", null)
                }
            }

            "verify" -> {
                // Before init or after destroy there is no client to answer the Result.
                if (captchaClient == null) return result.error("NOT_INITIALIZED", "Captcha not initialized", null)
                if (activity != null) {
                    // The Result is stored rather than answered now, because the answer comes
                    // later from one of the lambdas below.
                    pendingResult = result
                    try {
                        // The first lambda gets a success flag and a message, and the second gets
                        // an error value. Because of the safe-call chain, if any step returns
                        // null, the later steps are skipped.
                        captchaClient?.b { success, msg ->
                            pendingResult?.let { res ->
                                pendingResult = null
                                // For example, success true with a JSON message gives "success",
                                // "response" and the five parsed fields. Success false gives the
                                // message or "验证失败", with errorCode "verification_failed".
                                val response = mutableMapOf<String, Any>(
                                    "success" to success
                                )
                                if (success) {
                                    val responseText = msg ?: ""
                                    response["response"] = responseText
                                    parseVerificationResult(responseText, response)
                                } else {
                                    response["errorMessage"] = msg ?: "验证失败"
                                    response["errorCode"] = "verification_failed"
                                }
                                // A failed verification is still sent through success, so the Dart
                                // side gets a map rather than an exception.
                                res.success(response)
                            }
                        }?.a { error ->
                            pendingResult?.let { res ->
                                pendingResult = null
                                // SDK errors also arrive as a map, with errorCode "sdk_error"; a
                                // null error becomes "未知错误".
                                res.success(
                                    mapOf(
                                        "success" to false,
                                        "errorMessage" to (error ?: "未知错误"),
                                        "errorCode" to "sdk_error"
                                    )
                                )
                            }
                        }?.g()
                    } catch (e: Exception) {
                        // Clearing it here stops a late callback from answering a Result that this
                        // error reply has already used.
                        pendingResult = null
                        result.error("VERIFY_FAILED", "验证失败: ${e.message}", null)
                    }
                } else {
                    result.error("NO_ACTIVITY", "Activity not attached", null)
                }
            }

            "cancel" -> {
                try {
                    // With no client, this step is skipped and the cancel still succeeds.
                    captchaClient?.c()
                    // A pending verify is answered as cancelled; dropping the stored Result means
                    // callbacks from an earlier verify are ignored from here on.
                    pendingResult?.success(mapOf("success" to false, "errorMessage" to "验证已取消", "errorCode" to "cancelled"))
                    pendingResult = null
                    // The cancel call itself is answered with null, whether or not a verify was
                    // pending.
                    result.success(null)
                } catch (e: Exception) {
                    result.error("CANCEL_FAILED", "取消验证失败: ${e.message}", null)
                }
            }

            "destroy" -> {
                try {
                    captchaClient?.d()
                    // With the client gone, a later verify answers NOT_INITIALIZED and cancel skips
                    // the client call.
                    captchaClient = null
                    result.success(null)
                } catch (e: Exception) {
                    result.error("DESTROY_FAILED", "销毁资源失败: ${e.message}", null)
                }
            }

            else -> result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is removed here; captchaClient and pendingResult are left as they are.
        channel.setMethodCallHandler(null)
    }

    // ActivityAware 接口实现
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    /**
     * Empty text or text that fails to parse as JSON leads to setDefaultValues. Every other path
     * goes through extractVerificationFields, so a successful response always carries all five
     * keys.
     */
    private fun parseVerificationResult(responseText: String, response: MutableMap<String, Any>) {
        try {
            if (responseText.isEmpty()) {
                setDefaultValues(response)
                return
            }
            // The nested object is preferred. If none is found, the fields are read from the top
            // level, and missing keys become empty strings.
            val jsonObject = JSONObject(responseText)
            val dataObject = findDataObject(jsonObject)
            if (dataObject != null) {
                extractVerificationFields(dataObject, response)
            } else {
                extractVerificationFields(jsonObject, response)
            }
        } catch (e: Exception) {
            setDefaultValues(response)
        }
    }

    private fun findDataObject(jsonObject: JSONObject): JSONObject? {
        // Keys are tried in this order. For {"result":"x","pass_token":"t"}, "result" is not an
        // object, so the top level is returned because it has pass_token.
        val commonKeys = listOf("data", "result", "content", "payload", "info")
        
        for (key in commonKeys) {
            if (jsonObject.has(key)) {
                val value = jsonObject.optJSONObject(key)
                if (value != null && hasVerificationFields(value)) {
                    return value
                }
            }
        }
        
        return if (hasVerificationFields(jsonObject)) jsonObject else null
    }

    private fun hasVerificationFields(jsonObject: JSONObject): Boolean {
        // Any one of these three keys is enough. captcha_output and gen_time are not checked.
        val verificationFields = listOf("captcha_id", "lot_number", "pass_token")
        return verificationFields.any { jsonObject.has(it) }
    }

    private fun extractVerificationFields(jsonObject: JSONObject, response: MutableMap<String, Any>) {
        // optString returns the given "" when a key is absent, so a missing field never throws.
        response["captchaId"] = jsonObject.optString("captcha_id", "")
        response["lotNumber"] = jsonObject.optString("lot_number", "")
        response["passToken"] = jsonObject.optString("pass_token", "")
        response["captchaOutput"] = jsonObject.optString("captcha_output", "")
        response["genTime"] = jsonObject.optString("gen_time", "")
    }

    /**
     * This sets the same five keys as extractVerificationFields, so the Dart side sees one shape
     * on every success path.
     */
    private fun setDefaultValues(response: MutableMap<String, Any>) {
        response["captchaId"] = ""
        response["lotNumber"] = ""
        response["passToken"] = ""
        response["captchaOutput"] = ""
        response["genTime"] = ""
    }
}
