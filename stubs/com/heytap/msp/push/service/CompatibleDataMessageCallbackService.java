// Stand-in for the OPPO/HeyTap push SDK's CompatibleDataMessageCallbackService: a service that takes pushed data messages (none are sent here).
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CompatibleDataMessageCallbackService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
