// Stand-in for the OPPO/HeyTap push SDK (com.heytap.msp.push), which no registry serves: makes its own registerID.
package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import com.heytap.msp.push.callback.ICallBackResultService;
import java.util.UUID;

public final class HeytapPushManager {
    private static Context context;
    private static String packageName;
    private static ICallBackResultService callback;
    private static String registerId;

    private HeytapPushManager() {
    }

    public static synchronized void init(Context c, boolean needLog) {
        Context app = c.getApplicationContext();
        if (app != context) registerId = null;
        context = app;
    }

    /**
     * Here only the manufacturer name is checked; the HeyTap SDK checks whether the device's push
     * service can be used.
     */
    public static boolean isSupportPush(Context c) {
        String m = Build.MANUFACTURER;
        return "oppo".equalsIgnoreCase(m) || "oneplus".equalsIgnoreCase(m) || "realme".equalsIgnoreCase(m);
    }

    /** Answers cb.onRegister(0, registerID, packageName, null); later results of unRegister/getRegister go to the same cb. */
    public static synchronized void register(Context c, String appKey, String appSecret, ICallBackResultService cb) {
        callback = cb;
        packageName = c.getPackageName();
        String pkg = packageName;
        if (context == null) {
            post(() -> cb.onError(-1, "HeytapPushManager.init not called", pkg, null));
        } else if (appKey == null || appKey.isEmpty() || appSecret == null || appSecret.isEmpty()) {
            post(() -> cb.onRegister(-2, null, pkg, null));
        } else {
            // The registerID is made locally and kept until unRegister or init with another
            // context; the HeyTap SDK gets it from the push service.
            if (registerId == null) registerId = "oppo-" + UUID.randomUUID();
            String id = registerId;
            post(() -> cb.onRegister(0, id, pkg, null));
        }
    }

    public static synchronized void unRegister() {
        ICallBackResultService cb = callback;
        String pkg = packageName;
        if (cb == null) return;
        registerId = null;
        post(() -> cb.onUnRegister(0, pkg, null));
    }

    /** Re-sends a held registerID to the registered callback; nothing when there is none. */
    public static synchronized void getRegister() {
        ICallBackResultService cb = callback;
        String id = registerId, pkg = packageName;
        if (cb != null && id != null) post(() -> cb.onRegister(0, id, pkg, null));
    }

    public static synchronized String getRegisterID() {
        return registerId;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
