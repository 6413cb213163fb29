// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no registry serves: makes its own regId.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public final class MiPushClient {
    static final String ACTION_COMMAND = "com.xiaomi.mipush.sdk.COMMAND_RESULT";
    private static String regId;

    private MiPushClient() {
    }

    /** Answers through the app's PushMessageReceiver (a broadcast to its own package), like the real SDK. */
    public static void registerPush(Context context, String appId, String appKey) {
        Intent intent = new Intent(ACTION_COMMAND).setPackage(context.getPackageName()).putExtra("command", "register");
        if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
            intent.putExtra("code", 1L).putExtra("reason", "appId or appKey is empty");
        } else {
            synchronized (MiPushClient.class) {
                if (regId == null) regId = "mi-" + UUID.randomUUID();
                intent.putExtra("code", 0L).putStringArrayListExtra("args", new ArrayList<>(Collections.singletonList(regId)));
            }
        }
        context.sendBroadcast(intent);
    }
}
