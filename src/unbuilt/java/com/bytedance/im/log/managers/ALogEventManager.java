/*
 * Collects analytics events through a dedicated AppLog instance and resolves a device identifier
 * for IM callers. getDeviceInfo queues callers until the observer's onIdLoaded builds an
 * IMDeviceInfo. That callback then drains the queue through updateDid and fires the one-shot ready
 * listener. The fallback identity comes from the IMAccessor given to init. init also sets the user
 * identity from the accessor before calling start. login, logOut and onEvent do nothing until init
 * has created the instance.
 */
package com.bytedance.im.log.managers;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IAppLogInstance;
import com.bytedance.applog.IDataObserver;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.UriConfig;
import com.bytedance.im.core.service.IMAccessor;
import com.bytedance.im.core.service.interfaces.IMCommonCallback;
import com.bytedance.im.core.service.log.IMDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * alog采集，基于AppLog SDK实现
 */
public class ALogEventManager {
    private static final String TAG = "AppLogEventManager";
    private static final String EVENT_APP_ID = "YOUR_EVENT_APP_ID";

    private IMAccessor imAccessor;
    /**
     * Null until init; login, logOut and onEvent check it before use.
     */
    private IAppLogInstance appLogInstance;
    /**
     * Pending callbacks, guarded by the instance lock in getDeviceInfo and updateDid.
     */
    private List<IMCommonCallback<IMDeviceInfo>> callbackList = new ArrayList<>();
    private IMDeviceInfo deviceInfo;
    private OnDidReadyListener onDidReadyListener;

    public interface OnDidReadyListener {
        void onReady(String did, String iid);
    }

    public synchronized void getDeviceInfo(IMCommonCallback<IMDeviceInfo> callback) {
        Log.i(TAG, "getDeviceInfo() deviceInfo: " + deviceInfo);
        if (deviceInfo == null) {
            callbackList.add(callback);
        } else {
            callback.onSuccess(deviceInfo);
        }
    }

    public void init(Application application, IMAccessor accessor, OnDidReadyListener onReadyListener) {
        // accessor must be non-null, since it is dereferenced immediately.
        Log.i(TAG, "ALogService AppLogEventManager initWithStatic " + accessor.getUid());
        this.imAccessor = accessor;
        this.onDidReadyListener = onReadyListener;
        // A separate instance, so its config and user identity are kept apart from the global
        // AppLog.
        appLogInstance = AppLog.newInstance();
        InitConfig config = new InitConfig(EVENT_APP_ID, "channel");
        config.setUriConfig(UriConfig.createByDomain("https://gator.volces.com", null));
        config.setAutoStart(false);
        config.setAutoTrackEnabled(false);
        config.setLogEnable(false);//设置true,则代表开启debug模式
        appLogInstance.setEncryptAndCompress(true);
        // Encryption is set before init, and the observer is added before start at the end of this
        // method.
        appLogInstance.init(application, config);
        appLogInstance.addDataObserver(new IDataObserver() {
            @Override
            public void onAbVidsChange(String abVids, String expVids) {

            }

            @Override
            public void onIdLoaded(String did, String iid, String ssid) {
                Log.i(TAG, "onIdLoaded() did: " + did + " iid:" + iid);
                // The fallback reads the uid from the accessor when the id arrives. With getUid()
                // 42, both did and iid become "42".
                if (TextUtils.isEmpty(did)) {
                    deviceInfo = new IMDeviceInfo("" + imAccessor.getUid(), "" + imAccessor.getUid());
                } else {
                    deviceInfo = new IMDeviceInfo(did, did);
                }
                // Waiting callbacks are answered before the listener is notified.
                updateDid();
                if (onDidReadyListener != null) {
                    onDidReadyListener.onReady(deviceInfo.getDid(), deviceInfo.getIid());
                    // Nulled so the ready listener fires at most once.
                    onDidReadyListener = null;
                }
            }

            @Override
            public void onRemoteIdGet(boolean isChanged, String did, String iid, String ssid, String udid, String openudid, String clientudid) {

            }

            @Override
            public void onRemoteConfigGet(boolean isChanged, JSONObject jsonObject) {

            }

            @Override
            public void onRemoteAbConfigGet(boolean isChanged, JSONObject jsonObject) {

            }
        });

        // The string uid takes precedence. For getUid() 42 and getUidStr() "u42" the unique id is
        // "u42"; an empty or null string gives "42". The numeric user id is always getUid().
        String curUid = "" + imAccessor.getUid();
        if (!TextUtils.isEmpty(imAccessor.getUidStr())) {
            curUid = imAccessor.getUidStr();
        }
        Log.i(TAG, "ALogService init setUserUniqueID: " + curUid + " setUserID:" + imAccessor.getUid());
        appLogInstance.setUserUniqueID(curUid);
        appLogInstance.setUserID(imAccessor.getUid());
        // Started only after the observer and user identity are in place.
        appLogInstance.start();
    }

    public void logOut() {
        if (appLogInstance != null) {
            appLogInstance.setUserUniqueID(null);
            // Sets the numeric id to 0 to go with the cleared unique id.
            appLogInstance.setUserID(0l);
        }
    }

    public void login(long uid, String uidStr) {
        // Applies the same rule as init: login(42, "") sets unique id "42", and login(42, "abc")
        // sets "abc".
        String curUid = "" + uid;
        if (!TextUtils.isEmpty(uidStr)) {
            curUid = uidStr;
        }
        Log.i(TAG, "login() uid: " + uid + " uidStr:" + uidStr + " curUid:" + curUid);
        if (appLogInstance != null) {
            appLogInstance.setUserUniqueID(curUid);
            appLogInstance.setUserID(uid);
        }
    }

    public void onEvent(String event, JSONObject param) {
        // Events sent before init are dropped.
        if (appLogInstance != null) {
            appLogInstance.onEventV3(event, param);
        }
    }

    /**
     * Requires deviceInfo to be set. Each queued callback gets the current value once and is
     * removed through the iterator.
     */
    public synchronized void updateDid() {
        Log.i(TAG, "updateDid() did: " + deviceInfo.getDid() + " iid:" + deviceInfo.getIid());
        Iterator<IMCommonCallback<IMDeviceInfo>> iterator = callbackList.iterator();
        while (iterator.hasNext()) {
            iterator.next().onSuccess(deviceInfo);
            iterator.remove();
        }
    }
}
