/*
 * Sets up optional event and performance reporting according to two BIMClient config flags, and
 * answers device ID requests from whichever of the two managers is active. init must run first. It
 * creates the AppLogEventManager when event logging is on. It creates the ApmManager either
 * directly or, when event logging is also on, only after the event manager reports a device ID.
 * onLogin and getDid then read the fields init filled. getDid re-reads the flags on each call, so
 * it picks its source by the config at that moment.
 */
package com.bytedance.im.log;

import android.app.Application;
import android.util.Log;

import com.bytedance.im.core.api.BIMClient;
import com.bytedance.im.core.api.enums.BIMErrorCode;
import com.bytedance.im.core.api.interfaces.BIMResultCallback;
import com.bytedance.im.core.internal.utils.IMLog;
import com.bytedance.im.core.proto.Config;

import java.util.List;

import kc.ApmManager;
import kc.AppLogEventManager;

import xb.LogService;

public class ALogService implements LogService {
    private static final String TAG = "ALogExpandService";

    /**
     * Non-null only after init ran with event logging enabled; onLogin and getDid both depend on
     * it.
     */
    private AppLogEventManager appLogEventManager;
    /**
     * Assigned either during init or later inside the device ID callback, so it may still be null
     * right after init returns.
     */
    private ApmManager apmManager;
    @Override
    public void init(final Application application) {
        Log.i(TAG,"ALogService init start config: "+BIMClient.getInstance().getConfig());
        if(BIMClient.getInstance().getConfig().isEnableAppLog()){
            appLogEventManager = new AppLogEventManager();
            appLogEventManager.init(application, new AppLogEventManager.Callback() {
                @Override
                public void onDidReady(String did) {
                    // APM is created inside this callback rather than earlier so it can be given
                    // the device ID the event manager produced.
                    if(BIMClient.getInstance().getConfig().isEnableAPM()){
                        apmManager = new ApmManager();
                        apmManager.init(application,did);
                        Log.i(TAG,"ALogService init [event] + [log]");
                    }else{
                        Log.i(TAG,"ALogService init [event]");
                    }
                }
            });
        }else{
            if(BIMClient.getInstance().getConfig().isEnableAPM()){
                apmManager = new ApmManager();
                apmManager.init(application);
                Log.i(TAG,"ALogService init [log]");
            }else{
                Log.i(TAG,"ALogService init [nothing]");
            }
        }
        Log.i(TAG,"ALogService init end");
    }

    @Override
    public void onLogin(Application application, long uid) {
        // Without event logging enabled at init, the uid is not passed anywhere.
        if(appLogEventManager!=null){
            appLogEventManager.setUid(uid);
        }
    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onConfigReady(List<Config> configList) {

    }

    @Override
    public void unInit(Application application) {

    }

    @Override
    public void getDid(final BIMResultCallback<String> resultCallback) {
        IMLog.i(TAG,"ALogService getDid() ");
        // Event logging takes priority: with both flags on, the ID always comes from the event
        // manager, even though APM is also set up.
        if(BIMClient.getInstance().getConfig().isEnableAppLog()){
            if(appLogEventManager==null){
                IMLog.i(TAG,"ALogService appLogEventManager need init! ");
                return;
            }
            appLogEventManager.getDid(new BIMResultCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    IMLog.i(TAG,"ALogService getDid() from [event] success did: "+s);
                    if(resultCallback!=null){
                        resultCallback.onSuccess(s);
                    }
                }

                @Override
                public void onFailed(BIMErrorCode bimErrorCode) {
                    IMLog.i(TAG,"ALogService getDid() from [event] failed: "+bimErrorCode);
                    if(resultCallback!=null){
                        resultCallback.onFailed(bimErrorCode);
                    }
                }
            });
        }else if(BIMClient.getInstance().getConfig().isEnableAPM()){
            if(apmManager==null){
                IMLog.i(TAG,"ALogService aLogManager need init! ");
                return;
            }
            apmManager.getDid(new BIMResultCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    IMLog.i(TAG,"ALogService getDid() from [log] success did: "+s);
                    if(resultCallback!=null){
                        resultCallback.onSuccess(s);
                    }
                }

                @Override
                public void onFailed(BIMErrorCode bimErrorCode) {
                    IMLog.i(TAG,"ALogService getDid() from [log] failed: "+bimErrorCode);
                    if(resultCallback!=null){
                        resultCallback.onFailed(bimErrorCode);
                    }
                }
            });
        }else{
            // With both flags off there is no source, so success is reported with an empty string
            // rather than a failure.
            if(resultCallback!=null){
                resultCallback.onSuccess("");
            }
            IMLog.i(TAG,"ALogService getDid() null");
        }
    }
}
