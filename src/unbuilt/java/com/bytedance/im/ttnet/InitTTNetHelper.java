/*
 * Starts TTNet for the IM SDK through TTNetInit.tryInitBizTTNet, passing an IMMNetDepend whose
 * flag is true only when the accessor's environment code is 5. Any exception is logged through the
 * accessor's log service and swallowed, so callers continue either way. The context is kept in a
 * static field.
 */
package com.bytedance.im.ttnet;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.bytedance.im.core.service.IMAccessor;
import com.bytedance.im.core.service.log.IMLogService;
import com.bytedance.ttnet.TTNetInit;

public class InitTTNetHelper {

    private static Context mContext;
    private static final String TAG = "InitTTNetHelper";

    public static void initTtnet(Context context, Application app, final IMAccessor imAccessor) {
        try {
            mContext = context;
            boolean isBoe = (imAccessor.getEnv()==5);
            TTNetInit.tryInitBizTTNet(context, app, new IMMNetDepend(isBoe));
        } catch (Exception e) {
            imAccessor.getLogService().log(IMLogService.level_info, TAG,
                    "initTtnet tryInitTTNet failed! errorStack:" + Log.getStackTraceString(e));
            e.printStackTrace();
        }
    }


}
