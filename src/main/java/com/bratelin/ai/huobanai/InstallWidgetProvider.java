package com.bratelin.ai.huobanai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bratelin.ai.huobanai.utils.DDLog;

/**
 * This receiver only logs what it receives and changes no state.
 */
public final class InstallWidgetProvider extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is tolerated. Each field is then null, as is any extra the sender left
        // out, and the log prints it as null.
        final String userId = intent != null ? intent.getStringExtra("user_id") : null;
        final String cyberId = intent != null ? intent.getStringExtra("cyber_id") : null;
        final String figureId = intent != null ? intent.getStringExtra("figure_id") : null;
        final String size = intent != null ? intent.getStringExtra("size") : null;
        DDLog.INSTANCE.i("Widget", "INSTALL ACTION : " + (intent != null ? intent.getAction() : null) + " userId: " + userId + " cyberId: " + cyberId + " figureId: " + figureId + " size: " + size);
    }
}
