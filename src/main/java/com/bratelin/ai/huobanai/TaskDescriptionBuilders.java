package com.bratelin.ai.huobanai;

import android.app.ActivityManager;

public abstract class TaskDescriptionBuilders {

    /**
     * Returns a new builder on every call, and nothing is cached.
     */
    public static ActivityManager.TaskDescription.Builder newTaskDescriptionBuilder() {
        return new ActivityManager.TaskDescription.Builder();
    }
}
