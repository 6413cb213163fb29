// Stand-in for the Xiaomi push SDK's PushMessageReceiver: turns the SDK's broadcasts into the callbacks.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    static final String ACTION_CLICKED = "com.xiaomi.mipush.sdk.MESSAGE_CLICKED";
    static final String ACTION_ARRIVED = "com.xiaomi.mipush.sdk.MESSAGE_ARRIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (MiPushClient.ACTION_COMMAND.equals(action)) {
            ArrayList<String> args = intent.getStringArrayListExtra("args");
            MiPushCommandMessage message = new MiPushCommandMessage(intent.getStringExtra("command"),
                    args != null ? args : new ArrayList<>(), intent.getLongExtra("code", -1L), intent.getStringExtra("reason"));
            onCommandResult(context, message);
            if ("register".equals(message.getCommand())) onReceiveRegisterResult(context, message);
        } else if (ACTION_CLICKED.equals(action) || ACTION_ARRIVED.equals(action)) {
            Map<String, String> extra = new HashMap<>();
            Bundle bundle = intent.getBundleExtra("extra");
            if (bundle != null) for (String key : bundle.keySet()) extra.put(key, bundle.getString(key));
            MiPushMessage message = new MiPushMessage(extra);
            if (ACTION_CLICKED.equals(action)) onNotificationMessageClicked(context, message);
            else onNotificationMessageArrived(context, message);
        }
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }
}
