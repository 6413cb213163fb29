/*
 * Stores the running application in two companion fields for process-wide access, applies the
 * saved locale at startup, and then registers one activity lifecycle callback object for the whole
 * process.
 */
package com.bratelin.ai.huobanai

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import com.bratelin.ai.huobanai.utils.AppActivityLifecycleCallbacks
import com.bratelin.ai.huobanai.utils.LocaleHelper

class DouDouApp: Application() {
    companion object {
        @SuppressLint("StaticFieldLeak")
        var instance: Context? = null
        var application: Application? = null
    }

    override fun onCreate() {
        super.onCreate()
        application = this
        instance = this

        LocaleHelper.applyLocaleOnStartup(this)

        registerActivityLifecycleCallbacks(AppActivityLifecycleCallbacks())
    }
}
