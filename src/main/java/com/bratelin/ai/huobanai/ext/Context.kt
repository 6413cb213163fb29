package com.bratelin.ai.huobanai.ext

import android.content.Context
import com.bratelin.ai.huobanai.DouDouApp
import com.bratelin.ai.huobanai.utils.LocaleHelper

/**
 * 获取本地化的 string
 * 根据当前 app 语言返回对应语言的文本
 */
fun Context.getLocalizedString(resId: Int): String {
    val localizedContext = LocaleHelper.getLocalizedContext(this)
    return localizedContext.getString(resId)
}

/**
 * 在非 Context 环境下也能调用
 * 使用 application 的 context 获取本地化文本
 */
fun getLocalizedString(resId: Int): String {
    // Before the application is set this yields an empty string instead of throwing.
    val context = DouDouApp.application ?: return ""
    return context.getLocalizedString(resId)
}
