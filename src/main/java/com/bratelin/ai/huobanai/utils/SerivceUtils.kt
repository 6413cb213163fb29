/*
 * Finds a running service whose class name matches the given class by scanning ActivityManager's
 * running-service list, returning the first match or null.
 */
package com.bratelin.ai.huobanai.utils

import android.app.ActivityManager
import android.content.Context

object SerivceUtils {
    fun getRunningService(context: Context, serviceClass: Class<*>): ActivityManager.RunningServiceInfo? {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Int.MAX_VALUE removes the cap on entries returned; since API 26 the list covers only the
        // caller's own services.
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return service
            }
        }
        return null
    }
}
