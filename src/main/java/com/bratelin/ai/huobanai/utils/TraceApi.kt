/*
 * Merges a stored profile into every analytics event. profile builds the key map from the fields,
 * event3 lays the caller's params over it and hands the whole map to EventUtils.sendEvent, and the
 * widget and push helpers only fix the event name and action. The fields are plain shared state,
 * so whoever writes them changes every later event.
 */
package com.bratelin.ai.huobanai.utils

import android.content.Context
import com.bratelin.ai.huobanai.constant.EventUtils

/**
 * Trace events with the user and device profile that Dart hands over in asyncFlutterInfo. A value
 * that Dart has not set in this process is read from the prefs that asyncFlutterInfo stored.
 */
object TraceApi {
    var vipLevel: Int? = null
    var businessLine: String? = null
    var productChannel: String? = null
    var launchBy: String? = null
    var deviceType: String? = null
    var appVersionCode: Int? = null
    var appVersionMinor: String? = null
    var appUiLanguage: String? = null
    var appVoiceLanguage: String? = null
    var characterId: Int? = null
    var figureId: Int? = null
    var deviceIdentifier: String? = null
    var devEnv: String? = null
    var idfa: String? = null
    var userId: String? = null
    var appChannel: String? = null
    var appVersion: String? = null
    var osVersion: String? = null
    var deviceModel: String? = null
    var deviceId: String? = null

    private fun profile(context: Context): Map<String, Any?> {
        // A stored 0 counts as unset and gives null, so it is never reported, while a field set to
        // 0 is kept because only null falls through to the prefs. Example: vipLevel null with
        // vip_level 3 stored gives 3.
        fun int(value: Int?, key: String) = value ?: DouDouSp.getInt(context, key).takeIf { it != 0 }
        // Likewise an empty stored string gives null, while a field holding an empty string is
        // sent as it is.
        fun str(value: String?, key: String) = value ?: DouDouSp.get(context, key)?.takeIf { it.isNotEmpty() }
        // Each key is both the preference name that is read back and the event key, including the
        // app_voice_langauge spelling, which has to match what was stored for the fallback to find
        // it.
        return mapOf(
            "vip_level" to int(vipLevel, "vip_level"),
            "business_line" to str(businessLine, "business_line"),
            "product_channel" to str(productChannel, "product_channel"),
            "launch_by" to str(launchBy, "launch_by"),
            "device_type" to str(deviceType, "device_type"),
            "app_version_code" to int(appVersionCode, "app_version_code"),
            "app_version_minor" to str(appVersionMinor, "app_version_minor"),
            "app_ui_language" to str(appUiLanguage, "app_ui_language"),
            "app_voice_langauge" to str(appVoiceLanguage, "app_voice_langauge"),
            "character_id" to int(characterId, "character_id"),
            "figure_id" to int(figureId, "figure_id"),
            "device_identifier" to str(deviceIdentifier, "device_identifier"),
            "dev_env" to str(devEnv, "dev_env"),
            "idfa" to str(idfa, "idfa"),
            "user_id" to str(userId, "user_id"),
            "app_channel" to str(appChannel, "app_channel"),
            "app_version" to str(appVersion, "app_version"),
            "os_version" to str(osVersion, "os_version"),
            "device_model" to str(deviceModel, "device_model"),
            "device_id" to str(deviceId, "device_id")
        )
    }

    /** Sends the event with its params over the profile; null values are left out. */
    fun event3(context: Context, event: String, params: Map<String, Any?>) {
        // Map plus keeps the right-hand value on a clash, so a param such as user_id overrides the
        // profile's.
        EventUtils.sendEvent(event, profile(context) + params)
    }

    fun trackWidgetUninstall(context: Context, widgetId: Int) {
        event3(context, "widget", mapOf("action" to "deleted", "widget-id" to widgetId))
    }

    fun pushInit(context: Context, vendor: String) {
        event3(context, "push", mapOf("action" to "init", "vendor" to vendor))
    }

    fun pushRegister(context: Context, vendor: String, code: Int, message: String?) {
        event3(context, "push", mapOf("action" to "register", "vendor" to vendor, "code" to code, "message" to message))
    }

    fun pushUnRegister(context: Context, vendor: String, code: Int, message: String? = "") {
        event3(context, "push", mapOf("action" to "unregister", "vendor" to vendor, "code" to code, "message" to message))
    }

    /**
     * Sends the same push event as the other helpers, but takes its parameters in code, message,
     * vendor order, so positional callers must follow that order.
     */
    fun onError(context: Context, code: Int, message: String, vendor: String) {
        event3(context, "push", mapOf("action" to "error", "vendor" to vendor, "code" to code, "message" to message))
    }
}
