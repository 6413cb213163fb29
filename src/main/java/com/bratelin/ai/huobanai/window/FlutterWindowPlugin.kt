package com.bratelin.ai.huobanai.window

import com.bratelin.ai.huobanai.model.ArticleBean
import com.bratelin.ai.huobanai.model.GameByPackageBean
import com.bratelin.ai.huobanai.model.RecommendBean
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Dart's floatWindow command on fun.doudou.pal/channel, and the game data the windows read.
 */
object FlutterWindowPlugin {
    var windowData: WindowDate? = null
    val articleMap = mutableMapOf<Int?, ArrayList<ArticleBean>>()
    val recommendMap = mutableMapOf<Int?, RecommendBean>()
    var curGameIdKey: Int? = null
    val requestPackageMap = mutableMapOf<String?, GameByPackageBean>()
    var curPackageName: String? = null

    fun setup(call: MethodCall, result: MethodChannel.Result) {
        result.notImplemented()
    }
}
