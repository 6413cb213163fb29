package com.bratelin.ai.huobanai;

import android.app.ActivityManager;

public abstract class TaskDescriptions {

    /**
     * Passes the label, icon resource and color unchanged to the platform constructor.
     */
    public static ActivityManager.TaskDescription newTaskDescription(String label, int iconRes, int color) {
        return new ActivityManager.TaskDescription(label, iconRes, color);
    }
}
