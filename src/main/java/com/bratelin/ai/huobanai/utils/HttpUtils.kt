/*
 * Sends HTTP requests through one shared OkHttpClient. GETs build a URL from BASE_URL, the
 * endpoint and a URL-encoded query string, while postAsync sends its params as a JSON object body
 * to "BASE_URL/path". BASE_URL is shared mutable state that only generateRequest fills in, from
 * the stored "host" value or a fixed default, so a GET made before any POST uses whatever BASE_URL
 * holds at that moment. getSync blocks its caller; the async methods report through the OkHttp
 * Callback.
 */
package com.bratelin.ai.huobanai.utils

import android.content.Context
import java.io.IOException
import java.net.URLEncoder
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object HttpUtils {
    private val client = OkHttpClient()
    /**
     * Once non-empty it is never reread from storage, so a later change to the stored "host" is
     * seen only after this is set back to null or empty.
     */
    var BASE_URL: String? = ""

    private fun generateRequest(
        context: Context,
        path: String,
        map: Map<String, String> = emptyMap()
    ): Request {
        // 未设置时从本地存储读取 host，仍为空则使用默认地址
        if (BASE_URL.isNullOrEmpty()) {
            BASE_URL = DouDouSp.get(context, "host").toString()
            if (BASE_URL.isNullOrEmpty()) {
                BASE_URL = "https://api.backend.example:8760"
            }
        }
        // A slash is added here, e.g. path "user/info" gives ".../user/info", and every value is
        // sent as a JSON string, e.g. {"id":"7"}.
        return Request.Builder()
            .url("$BASE_URL/$path")
            .post(
                JSONObject(map).toString()
                    .toRequestBody("application/json".toMediaType())
            )
            .build()
    }

    private fun mapToFormBody(map: Map<String, String>): RequestBody {
        val builder = FormBody.Builder()
        for ((key, value) in map) {
            builder.add(key, value)
        }
        return builder.build()
    }

    private fun mapToQueryString(map: Map<String, String>): String {
        // Example: {"q":"a b","n":"1"} gives "q=a+b&n=1", since URLEncoder turns spaces into "+";
        // an empty map gives "".
        return map.entries.joinToString("&") { (key, value) ->
            "${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(value, "UTF-8")}"
        }
    }

    fun getAsync(endpoint: String, params: Map<String, String> = emptyMap(), callback: Callback) {
        // No slash is inserted, so endpoint must begin with "/"; with no params the URL ends in a
        // bare "?".
        val url = "$BASE_URL$endpoint?${mapToQueryString(params)}"
        val request = Request.Builder().url(url).build()
        client.newCall(request).enqueue(callback)
    }

    fun getSync(endpoint: String, params: Map<String, String> = emptyMap()): String? {
        val url = "$BASE_URL$endpoint?${mapToQueryString(params)}"
        val request = Request.Builder().url(url).build()
        // use closes the response on both the return and the throw; any non-2xx status becomes an
        // IOException for the caller.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Unexpected code $response")
            return response.body?.string()
        }
    }

    fun postAsync(
        context: Context,
        path: String,
        params: Map<String, String> = emptyMap(),
        callback: Callback
    ) {
        val call = client.newCall(generateRequest(context, path, params))
        try {
            call.enqueue(callback)
        } catch (e: Exception) {
            // An exception thrown while enqueuing is handed to onFailure on the calling thread
            // instead of propagating.
            callback.onFailure(call, IOException(e.message))
        }
    }
}
