/*
 * Maps any Throwable to an AppException with a code and a user-facing message, keeping the
 * original as throwable.
 */
package com.bratelin.ai.huobanai.net

import android.net.ParseException

import com.google.gson.JsonParseException

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import retrofit2.HttpException

/**
 * 全局异常处理器
 */
object ExceptionHandler {
    fun handleException(e: Throwable): AppException {
        // Branches are checked in order: HTTP errors reuse their status code, parse errors get
        // 1001, connection and host failures 1002, timeouts 1003, and anything unlisted 9999. An
        // AppException is returned unchanged, so its own code and message survive.
        return when (e) {
            is HttpException -> AppException(
                code = e.code(),
                message = "网络错误: ${e.code()}",
                throwable = e
            )
            is JsonParseException, is ParseException -> AppException(
                code = 1001,
                message = "数据解析错误",
                throwable = e
            )
            is ConnectException, is UnknownHostException -> AppException(
                code = 1002,
                message = "网络连接失败，请检查网络",
                throwable = e
            )
            is SocketTimeoutException -> AppException(
                code = 1003,
                message = "连接超时",
                throwable = e
            )
            is AppException -> e
            else -> AppException(
                code = 9999,
                message = "未知错误: ${e.message}",
                throwable = e
            )
        }
    }
}
