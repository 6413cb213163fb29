/*
 * Sets up the global AppLog instance for analytics events and resolves a device identifier for IM
 * callers. Callers that ask for device info before the id has loaded are queued. When the
 * observer's onIdLoaded fires, it builds an IMDeviceInfo, drains the queue through updateDid and
 * then notifies the one-shot ready listener. login and logOut set or clear the user identity on
 * the global AppLog, and onEvent forwards events to it, so init must run first.
 */
package com.bytedance.im.log.auto;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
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

public class AutoALogEventManager {
    private static final String TAG = "AutoALogEventManager";
    private static final String EVENT_APP_ID = "YOUR_EVENT_APP_ID";

    private IMAccessor imAccessor;
    /**
     * Fallback identity used when the SDK reports an empty did; login overwrites it.
     */
    private long curUid = 1234L;
    /**
     * Callbacks waiting for deviceInfo. Each one is answered once by updateDid and then removed.
     */
    private List<IMCommonCallback<IMDeviceInfo>> callbackList = new ArrayList<>();
    /**
     * Stays null until onIdLoaded runs; while it is null, getDeviceInfo queues callers instead of
     * answering them.
     */
    private IMDeviceInfo deviceInfo;
    private OnDidReadyListener onDidReadyListener;

    public interface OnDidReadyListener {
        void onReady(String did, String iid);
    }

    /**
     * Answers at once if the id has loaded, otherwise queues the callback. It shares the instance
     * lock with updateDid, so the list is never modified by both at the same time.
     */
    public synchronized void getDeviceInfo(IMCommonCallback<IMDeviceInfo> callback) {
        Log.i(TAG, "getDeviceInfo() deviceInfo: " + deviceInfo);
        if (deviceInfo == null) {
            callbackList.add(callback);
        } else {
            callback.onSuccess(deviceInfo);
        }
    }

    public void init(Application application, IMAccessor imAccessor, OnDidReadyListener onReadyListener) {
        Log.i(TAG, "ALogService init");
        this.imAccessor = imAccessor;
        this.onDidReadyListener = onReadyListener;
        InitConfig config = new InitConfig(EVENT_APP_ID, "channel");
        config.setUriConfig(UriConfig.createByDomain("https://gator.volces.com",null));
        // Auto start is off, so tracking begins only at the explicit start() call at the end of
        // init, after the observer is attached.
        config.setAutoStart(false);
        config.setAutoTrackEnabled(false);
        config.setLogEnable(false);//设置true,则代表开启debug模式
        AppLog.setEncryptAndCompress(true);
        AppLog.init(application, config);
        AppLog.addDataObserver(new IDataObserver () {
            @Override
            public void onIdLoaded(String did, String iid, String ssId) {
                // Both did and iid take the same value. If login(42) ran before the id loaded and
                // the did is empty, both become "42".
                if (TextUtils.isEmpty(did)) {
                    deviceInfo = new IMDeviceInfo("" + curUid, "" + curUid);
                } else {
                    deviceInfo = new IMDeviceInfo(did, did);
                }
                // Queued callbacks are drained before the listener is told, so both see the same
                // deviceInfo.
                updateDid();
                if (onDidReadyListener != null) {
                    onDidReadyListener.onReady(deviceInfo.getDid(), deviceInfo.getIid());
                    // Clearing the listener makes it fire only once, even if onIdLoaded is called
                    // again.
                    onDidReadyListener = null;
                }
            }

            @Override
            public void onAbVidsChange(String abVids, String expVids) {

            }

            @Override
            public void onRemoteConfigGet(boolean isChanged, JSONObject config) {

            }

            @Override
            public void onRemoteAbConfigGet(boolean isChanged, JSONObject config) {

            }

            @Override
            public void onRemoteIdGet(boolean isChanged, String did, String iid, String ssid, String udid, String openudid, String clientudid) {

            }
        });
        AppLog.start();
    }

    public void logOut() {
        // Only the unique id is cleared; curUid keeps the last login value and remains the
        // fallback did.
        AppLog.setUserUniqueID(null);
    }

    public void login(long uid) {
        // curUid is updated first so that a later onIdLoaded with an empty did uses this uid; 42
        // becomes the unique id "42".
        curUid = uid;
        AppLog.setUserUniqueID(""+ uid);
        AppLog.setUserID(uid);
    }

    public void onEvent(String event, JSONObject param) {
        AppLog.onEventV3(event, param);
    }

    /**
     * Requires deviceInfo to be set, because the log line dereferences it. iterator.remove drops
     * each callback right after it is answered, without a ConcurrentModificationException.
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
