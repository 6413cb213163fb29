// Stand-in for Huawei HMS Push's HmsMessaging (com.huawei.hms.push): holds the auto-init setting.
package com.huawei.hms.push;

import android.content.Context;

public final class HmsMessaging {
    private static HmsMessaging instance;
    private final Context context;
    private volatile boolean autoInitEnabled;

    private HmsMessaging(Context context) {
        this.context = context;
    }

    public static synchronized HmsMessaging getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new HmsMessaging(app);
        return instance;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    public void setAutoInitEnabled(boolean enabled) {
        // This stub only stores the flag; in HMS Push, enabling it makes the SDK fetch a token and
        // pass it to onNewToken.
        autoInitEnabled = enabled;
    }
}
