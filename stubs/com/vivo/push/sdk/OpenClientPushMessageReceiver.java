// Stand-in for the vivo push SDK's OpenClientPushMessageReceiver: turns the SDK's broadcasts into the callbacks.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    private static final String ACTION_REG_ID = "com.vivo.push.sdk.REG_ID";
    private static final String ACTION_CLICKED = "com.vivo.push.sdk.MESSAGE_CLICKED";
    private static final String ACTION_FOREGROUND = "com.vivo.push.sdk.FOREGROUND_MESSAGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_REG_ID.equals(action)) {
            onReceiveRegId(context, intent.getStringExtra("regId"));
        } else if (ACTION_CLICKED.equals(action) || ACTION_FOREGROUND.equals(action)) {
            UPSNotificationMessage message = new UPSNotificationMessage(intent.getStringExtra("title"), intent.getStringExtra("content"));
            if (ACTION_CLICKED.equals(action)) onNotificationMessageClicked(context, message);
            else onForegroundMessageArrived(message);
        }
    }

    public void onForegroundMessageArrived(UPSNotificationMessage message) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }
}
