/*
 * Tracks activities in one process-wide stack, with the most recently added last, and finishes
 * them one at a time or in bulk. Entries arrive through addActivity, and each finish method also
 * drops the finished activities from the stack.
 */
package com.bratelin.ai.huobanai.utils

import android.app.Activity
import java.util.Stack

object AppManager {
    private val activityStack = Stack<Activity>()

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    fun finishActivity(activity: Activity) {
        activity.finish()
        removeActivity(activity)
    }

    fun removeActivity(activity: Activity) {
        if (activityStack.contains(activity)) {
            activityStack.remove(activity)
        }
    }

    fun getCurrentActivity(): Activity? {
        if (activityStack.isEmpty()) return null
        // The top is the most recently added activity still on the stack, which is not necessarily
        // the one in the foreground.
        return activityStack.lastElement()
    }

    fun finishCurrentActivity() {
        val currentActivity = getCurrentActivity()
        currentActivity?.finish()
        currentActivity?.let { removeActivity(it) }
    }

    fun finishAllActivities() {
        for (activity in activityStack) {
            activity.finish()
        }
        activityStack.clear()
    }

    fun finishAllActivitiesExcept(activity: Activity) {
        for (stackedActivity in activityStack) {
            if (stackedActivity != activity) {
                stackedActivity.finish()
            }
        }
        // Clearing and then re-adding leaves exactly the kept activity, even if it was never added
        // before.
        activityStack.clear()
        activityStack.add(activity)
    }
}
