// Stand-in for Huawei HMS Push's HmsInstanceId (com.huawei.hms.aaid), which no registry serves: makes its own token.
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import com.huawei.hms.common.ApiException;
import java.util.List;
import java.util.UUID;

public final class HmsInstanceId {
    private static final String ACTION_NEW_TOKEN = "com.huawei.hms.push.NEW_TOKEN";
    private static HmsInstanceId instance;
    private final Context context;
    private String token;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static synchronized HmsInstanceId getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new HmsInstanceId(app);
        return instance;
    }

    /** Blocking, like the real call. A new token is also sent to the app's HmsMessageService (onNewToken). */
    public String getToken(String appId, String scope) throws ApiException {
        if (appId == null || appId.isEmpty()) throw new ApiException("appId is empty");
        String fresh = null;
        synchronized (this) {
            // A random local token replaces one from HMS Core, and deleteToken here only clears it
            // instead of calling the push service.
            if (token == null) fresh = token = "hms-" + UUID.randomUUID();
            if (fresh == null) return token;
        }
        Intent intent = new Intent(ACTION_NEW_TOKEN).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (!services.isEmpty()) {
            context.startService(intent.setClassName(context, services.get(0).serviceInfo.name).putExtra("token", fresh));
        }
        return fresh;
    }

    public synchronized void deleteToken(String appId, String scope) throws ApiException {
        if (appId == null || appId.isEmpty()) throw new ApiException("appId is empty");
        token = null;
    }
}
