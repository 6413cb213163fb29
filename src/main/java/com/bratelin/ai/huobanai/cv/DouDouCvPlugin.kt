/*
 * Registers the Flutter-side CV plugin on the app's engine and keeps that engine, so the host
 * activity's screen-capture permission result can be forwarded to it. handleMediaProjectionResult
 * does nothing until onAttachedToEngine has run.
 */
package com.bratelin.ai.huobanai.cv

import android.content.Context
import android.content.Intent
import io.flutter.embedding.engine.FlutterEngine

/**
 * MainActivity 的入口：插件本体是 pal.doudou.fun.doudou_cv.DouDouCvPlugin，这里只负责注册和转交授权结果
 */
object DouDouCvPlugin {
    private var engine: FlutterEngine? = null

    fun onAttachedToEngine(context: Context, flutterEngine: FlutterEngine) {
        // The engine keeps one plug-in per class, so this is a no-op after GeneratedPluginRegistrant.
        flutterEngine.plugins.add(pal.doudou.`fun`.doudou_cv.DouDouCvPlugin())
        engine = flutterEngine
    }

    fun handleMediaProjectionResult(resultCode: Int, intent: Intent?) {
        // The plug-in's own result listener starts MediaProjectionService or answers the cancel.
        engine?.activityControlSurface?.onActivityResult(ScreenCaptureHelperKt.MEDIA_PROJECTION_REQUEST_CODE, resultCode, intent)
    }
}
