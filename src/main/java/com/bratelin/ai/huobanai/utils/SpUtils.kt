/*
 * Wraps DouDouSp reads and writes for the base URL, the network header map, a guide-shown flag and
 * the RTC volume. Most accessors use DouDouApp.instance!! and throw NullPointerException if called
 * before the app instance is set. setNetHeadMap is the exception: it always updates
 * RetrofitClient.netHeadMap and only skips persisting.
 */
package com.bratelin.ai.huobanai.utils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bratelin.ai.huobanai.DouDouApp
import com.bratelin.ai.huobanai.net.RetrofitClient

object SpUtils {
    private const val BASE_URL = "base_url"
    private const val SHOW_GUIDE_GAME_DETAILS = "show_guide_game_details"
    private const val NET_HEAD = "net_head"
    private const val RTC_VOLUME = "rtc_volume"

    fun getBaseUrl(): String =
        DouDouSp.get(DouDouApp.instance!!, BASE_URL).takeUnless { it.isNullOrEmpty() } ?: "https://api.backend.example:8760"

    fun setBaseUrl(url: String) {
        DouDouSp.put(DouDouApp.instance!!, BASE_URL, url)
    }

    fun getNetHeadMap(): Map<String, Any> {
        val json = DouDouSp.get(DouDouApp.instance!!, NET_HEAD)
        return if (!json.isNullOrEmpty()) {
            val mapType = object : TypeToken<Map<String, Any>>() {}.type
            // Gson turns JSON numbers into Double under Any, e.g. {"v":1} reads back as 1.0.
            Gson().fromJson(json, mapType)
        } else {
            emptyMap()
        }
    }

    fun setNetHeadMap(map: Map<String, Any>) {
        // The in-memory map is set first, so it takes effect even when persisting is skipped.
        RetrofitClient.netHeadMap = map
        DouDouApp.instance?.let {
            DouDouSp.put(it, NET_HEAD, Gson().toJson(map))
        }
    }

    fun getShowGuideGameDetails(): Boolean =
        DouDouSp.getBool(DouDouApp.instance!!, SHOW_GUIDE_GAME_DETAILS, false)

    /**
     * The flag can only be set to true; nothing here resets it to the default of false.
     */
    fun setShowGuideGameDetails() {
        DouDouSp.putBoolean(DouDouApp.instance!!, SHOW_GUIDE_GAME_DETAILS, true)
    }

    fun getRtcVolume(): Int =
        DouDouSp.getInt(DouDouApp.instance!!, RTC_VOLUME, 100)

    fun setRtcVolume(volume: Int) {
        DouDouSp.putInt(DouDouApp.instance!!, RTC_VOLUME, volume)
    }
}
