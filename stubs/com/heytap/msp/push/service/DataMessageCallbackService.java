// Stand-in for the OPPO/HeyTap push SDK's DataMessageCallbackService: a service that takes pushed data messages (none are sent here).
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DataMessageCallbackService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
