/*
 * Holds analytics event name constants and sends events through AppLog.onEventV3, turning optional
 * parameters into a JSONObject.
 */
package com.bratelin.ai.huobanai.constant

import com.bytedance.applog.AppLog

import org.json.JSONObject

object EventUtils {

    val modelTouch = "ModelTouch"

    val gamePanelExposure = "GamePanelExposure"

    val gamePanelClick = "GamePanelClick"

    val strategyContentExposure = "StrategyContentExposure"

    val curAppResult = "CurrentAppResult"

    fun sendEvent(eventName: String, map: Map<String, Any?>? = null) {
        val jsonObject = JSONObject()
        // Null values are skipped, so a map of a to 1 and b to null sends only a; a null map sends
        // an empty object.
        map?.forEach { (key, value) ->
            if (value != null) {
                jsonObject.put(key, value)
            }
        }
        AppLog.onEventV3(eventName, jsonObject);
    }
}
