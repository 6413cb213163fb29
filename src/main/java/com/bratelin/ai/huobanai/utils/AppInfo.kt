/*
 * Holds an app's name, package and system-app flag, each nullable.
 */
package com.bratelin.ai.huobanai.utils

data class AppInfo(
    val appName: String? = "",
    val packageName: String? = "",
    val isSystemApp: Boolean? = null
)
