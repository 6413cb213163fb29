/*
 * Holds one shared Retrofit instance for the app's network services. Each request first passes
 * through an interceptor that adds every netHeadMap entry as a header. It then passes through a
 * body-level logging interceptor, over an OkHttp client with 30-second connect, read and write
 * timeouts. The client and Retrofit are built lazily, so the first create() call builds them and
 * fixes the base URL.
 */
package com.bratelin.ai.huobanai.net

import com.bratelin.ai.huobanai.utils.SpUtils
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitClient {

    private const val TIME_OUT = 30L

    internal var BASE_URL: String = ""

    private val headerInterceptor =
        Interceptor {

            //获取 map 中得所有值添加到 header 上
            val request = it.request().newBuilder()
            // The header map is read from SpUtils only while netHeadMap is null, so assigning a
            // new map takes effect on the next request.
            if (netHeadMap == null)
                netHeadMap = SpUtils.getNetHeadMap()
            netHeadMap?.iterator()?.let { iterator ->
                while (iterator.hasNext()) {

                    val next = iterator.next()
                    request.addHeader(next.key, next.value.toString())
                }
            }

            it.proceed(request.build())
        }

    //添加一个日志拦截器
    private val loggingInterceptor =
        HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        }

    private val okHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(headerInterceptor)
            .addInterceptor(loggingInterceptor)
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Built only once, so changing BASE_URL after the first create() call has no effect.
     */
    val retrofit: Retrofit by lazy {

        initBaseUrl()

        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    private fun initBaseUrl() {
        BASE_URL = if (BASE_URL.isEmpty())
            SpUtils.getBaseUrl()
        else BASE_URL
    }

    fun <T> create(serviceClass: Class<T>): T = retrofit.create(serviceClass)

    //网络公共的 head 可动态的修改
    var netHeadMap: Map<String, Any>? = null
}
