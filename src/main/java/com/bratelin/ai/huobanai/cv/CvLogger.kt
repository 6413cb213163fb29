/*
 * Sends debug, info, warning and error messages to DDLog under one fixed tag, so every CV log line
 * shares it.
 */
package com.bratelin.ai.huobanai.cv

import com.bratelin.ai.huobanai.utils.DDLog

/**
 * CV 日志，统一 tag 后交给 DDLog
 */
object CvLogger {
    private const val TAG = "DouDouCv"

    fun d(message: String) = DDLog.d(TAG, message)

    fun i(message: String) = DDLog.i(TAG, message)

    fun w(message: String) = DDLog.w(TAG, message)

    fun e(message: String) = DDLog.e(TAG, message)
}
