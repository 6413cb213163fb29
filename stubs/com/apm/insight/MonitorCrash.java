// Stand-in for APMPlus's MonitorCrash (com.apm.insight), which no registry serves: start() logs uncaught crashes.
package com.apm.insight;

import android.util.Log;

public class MonitorCrash {
    private boolean started;

    public synchronized void start() {
        if (started) return;
        started = true;
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            Log.e("MonitorCrash", "crash in " + thread.getName(), error);
            if (previous != null) previous.uncaughtException(thread, error);
        });
    }
}
