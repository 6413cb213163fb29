/*
 * Keeps AppManager's activity stack in step with the lifecycle: each activity is pushed when
 * created and removed when destroyed. It takes effect only once registered on the Application, and
 * the other callbacks do nothing.
 */
package com.bratelin.ai.huobanai.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

class AppActivityLifecycleCallbacks: Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        AppManager.addActivity(activity)
    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        AppManager.removeActivity(activity)
    }
}
