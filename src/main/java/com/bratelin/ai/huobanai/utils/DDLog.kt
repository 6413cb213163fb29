/*
 * Wraps android.util.Log at each level, with the tag defaulting to DDLog, and every call is gated
 * by one flag.
 */
package com.bratelin.ai.huobanai.utils

import android.util.Log

object   DDLog {
    private const val DEFAULT_TAG = "DDLog"

    /**
     * Because this is false, every method returns without logging, so all DDLog output in the app,
     * push errors included, is silent until it is set to true.
     */
    private val isEnabled = false

    fun e(tag: String = DEFAULT_TAG, message: String) {
        if (isEnabled) {
            Log.e(tag, message)
        }
    }

    fun w(tag: String = DEFAULT_TAG, message: String) {
        if (isEnabled) {
            Log.w(tag, message)
        }
    }

    fun e(tag: String = DEFAULT_TAG, message: String, throwable: Throwable) {
        if (isEnabled) {
            Log.e(tag, message, throwable)
        }
    }

    fun w(tag: String = DEFAULT_TAG, message: String, throwable: Throwable) {
        if (isEnabled) {
            Log.w(tag, message, throwable)
        }
    }

    fun d(tag: String = DEFAULT_TAG, message: String) {
        if (isEnabled) {
            Log.d(tag, message)
        }
    }

    fun i(tag: String = DEFAULT_TAG, message: String) {
        if (isEnabled) {
            Log.i(tag, message)
        }
    }

    fun v(tag: String = DEFAULT_TAG, message: String) {
        if (isEnabled) {
            Log.v(tag, message)
        }
    }
}
