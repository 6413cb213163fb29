/*
 * Picks and applies the app's display language from a small set of language codes. changeLanguage
 * stores the code, maps it to a Locale through getLocaleFromCode, then on Android 13+ sets per-app
 * locales with LocaleManager and otherwise rewrites the resource configuration and restarts the
 * app. applyLocaleOnStartup and getLocalizedContext take their language from getSavedLocale, which
 * returns DEFAULT_LOCALE whatever saveLocale stored, so both apply zh_CN. The Boolean from
 * changeLanguage tells the caller whether it still has to restart.
 */
package com.bratelin.ai.huobanai.utils

import android.app.Activity
import android.app.LocaleManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import android.os.Process
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import java.util.Locale

object LocaleHelper {
    private const val TAG = "LocaleHelper"
    private const val SP_KEY_LOCALE = "app_locale"
    /**
     * getLocaleFromCode also maps any unknown code to zh_CN.
     */
    private const val DEFAULT_LOCALE = "zh"

    // 支持的语言代码
    private val SUPPORTED_LANGUAGES = listOf("ja", "en", "zh", "es", "pt")

    // 缓存当前语言
    @Volatile
    private var cachedLocale: String? = null

    /**
     * 获取当前使用的语言
     * 目前固定返回默认语言
     */
    fun getSavedLocale(context: Context): String {
        return DEFAULT_LOCALE
    }

    /**
     * 保存新的语言设置
     */
    fun saveLocale(context: Context, languageCode: String) {
        // The code is stored unchecked under "app_locale"; an unsupported value still ends up as
        // zh_CN after mapping.
        cachedLocale = languageCode
        DouDouSp.put(context, SP_KEY_LOCALE, languageCode)
        Log.d(TAG, "Saved locale: $languageCode")
    }

    /**
     * 切换语言（简化版本，无 UI 更新）
     * @return true 如果调用者需要手动重启应用，false 如果已自动更新
     */
    fun changeLanguage(context: Context, languageCode: String, activity: Activity? = null): Boolean {
        // Returns false only when LocaleManager succeeds on Android 13+. Every other path goes
        // through restartApp, which always returns true.
        Log.d(TAG, "changeLanguage called with: $languageCode, SDK: ${Build.VERSION.SDK_INT}")

        // 保存语言设置
        saveLocale(context, languageCode)

        // 直接切换语言，不做任何 UI 更新
        val newLocale = getLocaleFromCode(languageCode)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ 使用 LocaleManager（不需要重启）; AppCompatDelegate needs an AppCompat activity, which this app has not
            try {
                val localeList = LocaleListCompat.forLanguageTags(newLocale.toLanguageTag())
                // For "ja" the tag is "ja-JP"; unwrap gives the platform LocaleList that
                // LocaleManager expects, and the change takes effect without a restart.
                context.getSystemService(LocaleManager::class.java).applicationLocales = localeList.unwrap() as LocaleList
                Log.d(TAG, "Applied locale via LocaleManager: $newLocale")
                return false // 不需要重启
            } catch (e: Exception) {
                Log.e(TAG, "LocaleManager failed, falling back to restart", e)
                // Any failure here falls back to a restart, so this branch then returns true.
                return restartApp(context, activity)
            }
        } else {
            // Android 13 之前的版本使用传统方法，需要重启应用
            try {
                // This changes only the resources of the passed context; contexts already created
                // keep the old configuration, which is why a restart follows in both branches.
                updateResourcesLegacy(context, newLocale)
                Log.d(TAG, "Applied locale via updateConfiguration (N+): $newLocale")
                return restartApp(context, activity)
            } catch (e: Exception) {
                Log.e(TAG, "updateConfiguration failed", e)
                return restartApp(context, activity)
            }
        }
    }

    /**
     * 重新启动应用
     */
    private fun restartApp(context: Context, activity: Activity?): Boolean {
        Log.d(TAG, "Attempting to restart app")

        // This is null when the package has no launcher activity, and then no restart happens.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)

        // The restart runs only when both activity and intent are present. finishAffinity closes
        // the task, startActivity queues a fresh launch, and killProcess ends this process.
        // Otherwise nothing happens, and the true below tells the caller to restart by hand.
        if (activity != null && intent != null) {
            activity.finishAffinity()
            context.startActivity(intent)
            // 强制结束当前进程
            Process.killProcess(Process.myPid())
        }

        return true
    }

    /**
     * Android 7.0+ 使用的传统方法（用于兼容性）
     */
    @Suppress("DEPRECATION")
    private fun updateResourcesLegacy(context: Context, locale: Locale) {
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        config.setLocales(LocaleList(locale))
        context.resources.updateConfiguration(config, context.resources.displayMetrics)
    }

    /**
     * 应用启动时设置正确的语言
     */
    fun applyLocaleOnStartup(context: Context) {
        val savedLanguage = getSavedLocale(context)
        val locale = getLocaleFromCode(savedLanguage)

        Log.d(TAG, "applyLocaleOnStartup: $savedLanguage -> $locale")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ 使用 AppCompatDelegate
            try {
                val localeList = LocaleListCompat.forLanguageTags(locale.toLanguageTag())
                // This uses AppCompatDelegate rather than LocaleManager; if it throws, control
                // falls through to the legacy update below.
                AppCompatDelegate.setApplicationLocales(localeList)
                Log.d(TAG, "Applied locale on startup via AppCompatDelegate")
                return
            } catch (e: Exception) {
                Log.e(TAG, "AppCompatDelegate failed on startup, using legacy", e)
            }
        }
        // 低版本或失败时使用传统方法
        updateResourcesLegacy(context, locale)
        Log.d(TAG, "Applied locale on startup via legacy method")
    }

    /**
     * 获取本地化的 Context（用于特殊场景）
     */
    fun getLocalizedContext(context: Context): Context {
        val savedLanguage = getSavedLocale(context)
        val locale = getLocaleFromCode(savedLanguage)

        val config = Configuration(context.resources.configuration)
        config.setLocales(LocaleList(locale))

        // A new context is returned; the resources of the passed context are left unchanged.
        return context.createConfigurationContext(config)
    }

    /**
     * 根据语言代码获取对应的 Locale
     * 语言到 Locale 的映射只存在这里，作为唯一的真相源
     */
    private fun getLocaleFromCode(languageCode: String): Locale {
        // Example: "pt" gives pt_BR, while "fr" or "" falls to the else branch and gives zh_CN.
        return when (languageCode) {
            "en" -> Locale("en", "US")           // 英文 → US
            "ja" -> Locale("ja", "JP")           // 日文 → 日本
            "zh" -> Locale("zh", "CN")           // 默认中文 → 中国
            "es" -> Locale("es", "ES")           // 西班牙文 → 西班牙
            "pt" -> Locale("pt", "BR")           // 葡萄牙文 → 巴西
            else -> Locale("zh", "CN")           // 其他默认中文
        }
    }

}
