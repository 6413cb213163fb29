// Stand-in for Huawei HMS Push's HmsMessageService: turns the SDK's service starts into onNewToken / onMessageReceived.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class HmsMessageService extends Service {
    private static final String ACTION_NEW_TOKEN = "com.huawei.hms.push.NEW_TOKEN";
    private static final String ACTION_MESSAGE = "com.huawei.hms.push.MESSAGE_RECEIVED";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_NEW_TOKEN.equals(action)) onNewToken(intent.getStringExtra("token"), intent.getExtras());
        else if (ACTION_MESSAGE.equals(action)) onMessageReceived(new RemoteMessage(intent.getStringExtra("data")));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token, Bundle bundle) {
    }
}
