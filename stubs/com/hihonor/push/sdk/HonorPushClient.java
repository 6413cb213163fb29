// Stand-in for the Honor push SDK (com.hihonor.push.sdk), which no registry serves: makes its own token.
package com.hihonor.push.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import java.util.List;
import java.util.UUID;

public final class HonorPushClient {
    private static final HonorPushClient INSTANCE = new HonorPushClient();
    private static final int NOT_INITIALIZED = 8001;
    private static final int NO_APP_ID = 8002;
    private Context context;
    private boolean hasAppId;
    private String token;

    private HonorPushClient() {
    }

    public static HonorPushClient getInstance() {
        return INSTANCE;
    }

    /**
     * Here only the manufacturer name is checked; the Honor SDK checks whether the device supports
     * Honor Push.
     */
    public boolean checkSupportHonorPush(Context c) {
        return "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Needs the com.hihonor.push.app_id meta-data; with isAutoInit a token is made and sent to onNewToken. */
    public void init(Context c, boolean isAutoInit) {
        Context app = c.getApplicationContext();
        Bundle meta = null;
        try {
            meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        synchronized (this) {
            if (app != context) token = null;
            context = app;
            hasAppId = meta != null && meta.containsKey("com.hihonor.push.app_id");
        }
        if (isAutoInit && hasAppId) token();
    }

    public void getPushToken(HonorPushCallback<String> callback) {
        int fail = failure();
        if (fail != 0) post(() -> callback.onFailure(fail, message(fail)));
        else {
            String t = token();
            post(() -> callback.onSuccess(t));
        }
    }

    public void deletePushToken(HonorPushCallback<Void> callback) {
        int fail = failure();
        if (fail != 0) post(() -> callback.onFailure(fail, message(fail)));
        else {
            synchronized (this) {
                token = null;
            }
            post(() -> callback.onSuccess(null));
        }
    }

    private synchronized int failure() {
        return context == null ? NOT_INITIALIZED : hasAppId ? 0 : NO_APP_ID;
    }

    private static String message(int code) {
        return code == NOT_INITIALIZED ? "HonorPushClient.init not called" : "meta-data com.hihonor.push.app_id missing";
    }

    /** Returns the token, making one when there is none; a new one goes to the app's HonorMessageService. */
    private String token() {
        String fresh;
        Context c;
        synchronized (this) {
            if (token != null) return token;
            // The token is a random local value, not one issued by Honor's push service; it lasts
            // until deletePushToken or init with another context.
            fresh = token = "honor-" + UUID.randomUUID();
            c = context;
        }
        Intent intent = new Intent(HonorMessageService.ACTION_NEW_TOKEN).setPackage(c.getPackageName());
        List<ResolveInfo> services = c.getPackageManager().queryIntentServices(intent, 0);
        if (!services.isEmpty()) c.startService(intent.setClassName(c, services.get(0).serviceInfo.name).putExtra("token", fresh));
        return fresh;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
