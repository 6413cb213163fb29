// Stand-in for the Honor push SDK's HonorMessageService: turns the SDK's service starts into onNewToken / onMessageReceived.
package com.hihonor.push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HonorMessageService extends Service {
    static final String ACTION_NEW_TOKEN = "com.hihonor.push.sdk.NEW_TOKEN";
    private static final String ACTION_MESSAGE = "com.hihonor.push.sdk.MESSAGE_RECEIVED";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_NEW_TOKEN.equals(action)) onNewToken(intent.getStringExtra("token"));
        else if (ACTION_MESSAGE.equals(action)) onMessageReceived(new HonorPushDataMsg(intent.getStringExtra("data")));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(HonorPushDataMsg msg) {
    }

    public void onNewToken(String token) {
    }
}
