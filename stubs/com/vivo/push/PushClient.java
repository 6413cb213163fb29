// Stand-in for the vivo push SDK (com.vivo.push), which no registry serves: makes its own regId.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.vivo.push.listener.IPushQueryActionListener;
import com.vivo.push.util.VivoPushException;
import java.util.UUID;

public final class PushClient {
    private static final String ACTION_REG_ID = "com.vivo.push.sdk.REG_ID";
    private static final int NOT_INITIALIZED = 101;
    private static final int NO_REG_ID = 102;
    private static PushClient instance;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean initialized;
    private String regId;

    private PushClient(Context context) {
        this.context = context;
    }

    public static synchronized PushClient getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new PushClient(app);
        return instance;
    }

    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Needs the privacy agreement and the com.vivo.push.app_id / com.vivo.push.api_key meta-data. */
    public synchronized void initialize(PushConfig config) throws VivoPushException {
        if (!config.agreePrivacyStatement) throw new VivoPushException("privacy statement not agreed");
        Bundle meta = null;
        try {
            meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (meta == null || !meta.containsKey("com.vivo.push.app_id") || !meta.containsKey("com.vivo.push.api_key")) {
            throw new VivoPushException("meta-data com.vivo.push.app_id / com.vivo.push.api_key missing");
        }
        initialized = true;
    }

    /** A new regId also goes to the app's OpenClientPushMessageReceiver (onReceiveRegId). */
    public void turnOnPush(IPushActionListener listener) {
        String fresh = null;
        int state = 0;
        synchronized (this) {
            if (!initialized) state = NOT_INITIALIZED;
            else if (regId == null) fresh = regId = "vivo-" + UUID.randomUUID();
        }
        if (fresh != null) context.sendBroadcast(new Intent(ACTION_REG_ID).setPackage(context.getPackageName()).putExtra("regId", fresh));
        int answer = state;
        main.post(() -> listener.onStateChanged(answer));
    }

    public void getRegId(IPushQueryActionListener listener) {
        answer(listener, false);
    }

    public void deleteRegid(IPushQueryActionListener listener) {
        answer(listener, true);
    }

    private void answer(IPushQueryActionListener listener, boolean delete) {
        String id;
        int fail;
        synchronized (this) {
            id = regId;
            fail = initialized ? NO_REG_ID : NOT_INITIALIZED;
            if (delete) regId = null;
        }
        main.post(() -> {
            if (id != null) listener.onSuccess(id);
            else listener.onFail(fail);
        });
    }
}
