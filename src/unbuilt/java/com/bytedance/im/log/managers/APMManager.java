/*
 * Sets up crash reporting, local file logging and cloud-driven log upload through the apmplus
 * SDKs, all under one app id and token. If init receives a non-empty eventDid, that id goes to the
 * crash monitor and is used for uploads. Otherwise an APMDIDManager is created and filled when the
 * internal AppLogInstance reports its loaded id; queued getApmDeviceInfo callers are answered at
 * that point. login and logOut change curUid and curUidStr. getCurUid reads them lazily for the
 * upload parameters, and login also pushes them to appLog. isInited makes a second init call
 * return early.
 */
package com.bytedance.im.log.managers;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.apm.applog.InitConfig;
import com.apm.insight.MonitorCrash;
import com.apm.insight.log.ILog;
import com.apm.insight.log.VLog;
import com.apm.insight.log.VLogConfig;
import com.apmplus.sdk.cloudmessage.SDKCloudManager;
import com.bytedance.im.core.service.interfaces.IMCommonCallback;
import com.bytedance.im.core.service.log.IMDeviceInfo;
import com.bytedance.im.core.service.log.IMLogService;
import com.monitor.cloudmessage.config.SDKCloudInitConfig;
import com.monitor.cloudmessage.config.SDKIDynamicParams;

import apmlog.AppLogInstance;
import apmlog.AppLogDataObserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * apm crash采集，基于apmplus实现
 */
public class APMManager {
    private static final String TAG = "APMManager";
    private static final String ALogAppID = "YOUR_APM_APP_ID";
    private static final String ALogToke = "YOUR_APM_TOKEN";

    private long curUid;
    private String eventDid;
    /**
     * Set only on the last step of init, so an init that throws partway can be attempted again.
     */
    private boolean isInited = false;
    private String curUidStr;
    private ILog iLog;
    /**
     * Created only when init gets an empty eventDid; otherwise it stays null.
     */
    private APMDIDManager apmdidManager;
    private AppLogInstance appLog;

    /**
     * The string id wins: curUidStr "abc" gives "abc", and an empty or null string with curUid 7
     * gives "7". After logOut it returns "0".
     */
    private String getCurUid() {
        if (!TextUtils.isEmpty(curUidStr)) {
            return curUidStr;
        }
        return "" + curUid;
    }

    public class APMDIDManager {
        /**
         * Null until the id loads. While it is null, getAPMDeviceInfo queues callers.
         */
        private IMDeviceInfo apmDeviceInfo;
        private List<IMCommonCallback<IMDeviceInfo>> callbackList = new ArrayList<>();

        /**
         * Stores the id and then answers every queued callback once, removing each one. It is
         * called from onIdLoaded.
         */
        private synchronized void updateDeviceInfo(IMDeviceInfo deviceInfo) {
            Log.i(TAG, "updateDeviceInfo() deviceInfo = " + deviceInfo);
            this.apmDeviceInfo = deviceInfo;
            Iterator<IMCommonCallback<IMDeviceInfo>> iterator = callbackList.iterator();
            while (iterator.hasNext()) {
                iterator.next().onSuccess(deviceInfo);
                iterator.remove();
            }
        }

        public synchronized void getAPMDeviceInfo(IMCommonCallback<IMDeviceInfo> callback) {
            Log.i(TAG, "getAPMDid() apmDID: " + this.apmDeviceInfo);
            // A null callback is dropped rather than queued.
            if (callback == null) {
                return;
            }
            if (this.apmDeviceInfo == null) {
                callbackList.add(callback);
            } else {
                callback.onSuccess(this.apmDeviceInfo);
            }
        }

        /**
         * Unsynchronized read, used by the upload parameters to get the did.
         */
        public IMDeviceInfo getApmDeviceInfo() {
            return apmDeviceInfo;
        }
    }

    public void getApmDeviceInfo(IMCommonCallback<IMDeviceInfo> callback) {
        Log.i(TAG, "getApmDid() " + apmdidManager);
        // If init ran with a non-empty eventDid, or has not run, no manager exists and the
        // callback is never called.
        if (apmdidManager != null) {
            this.apmdidManager.getAPMDeviceInfo(callback);
        }
    }

    /**
     * init apm
     */
    public void init(Application application, String eventDid, long versionCode, String versionName) {
        Log.i(TAG, "ALogService ALogManager init() eventDid: " + eventDid + " isInited: " + isInited);
        if (isInited) {
            return;
        }
        InitConfig config = new InitConfig(ALogAppID, ALogToke, "channel");
        // Initialised under ALogAppID, which is the key later passed to getInstance.
        AppLogInstance.init(application, config);
        Log.i(TAG, "ALogService ALogManager init() eventDid: " + eventDid + " [module crash reporter]");
        this.eventDid = eventDid;
        MonitorCrash.Config monitorConfig = MonitorCrash.Config
                .sdk(ALogAppID)
                .token(ALogToke) // 设置apm上申请的数据上报token
                .versionCode(versionCode) // 通常App的版本号
                .versionName(versionName) // 通常App的版本名称
                .keyWords("com.bytedance.im", "com.tencent.wcdb.database")
                .soList("libwcdb.so")
                .build();
        // The device id is chosen here: an empty eventDid means waiting for the loaded id, and
        // anything else is set on the crash config directly.
        if (TextUtils.isEmpty(this.eventDid)) {
            if (apmdidManager == null) {
                apmdidManager = new APMDIDManager();
            }
        } else {
            monitorConfig.setDeviceId(this.eventDid);
        }
        MonitorCrash.initSDK(application, monitorConfig);

        //setup VLog
        String logDirPath = application.getFilesDir() + "/Vlog/" + ALogAppID;
        Log.i(TAG, "ALogService ALogManager init() did: " + eventDid + " [module VLog local] path:" + logDirPath);
        Log.i(TAG,"logFilePath :" + logDirPath);
        // The directory is filesDir/Vlog/ followed by the app id. Its size cap is 5 * 1024 * 1024
        // = 5,242,880 bytes, the sub-process ratio is 0.1, and files expire after 14 days.
        VLog.createInstance(new VLogConfig.Builder(application)

                .setLogDirPath(logDirPath)

                .setMaxDirSize(5 * 1024 * 1024)

                .setSubProcessMaxDirSizeRatio(0.1f)

                .setLogFileExpDays(14).build(), ALogAppID);
        // Once iLog is set, log() starts writing; before this, messages are dropped.
        iLog = VLog.getInstance(ALogAppID);

        Log.i(TAG, "ALogService ALogManager init() eventDid: " + this.eventDid + " [module VLog uploader]");
        SDKCloudInitConfig.Builder builder = SDKCloudInitConfig.builder();
        builder.aid(ALogAppID);
        builder.token(ALogToke);
        builder.context(application);
        builder.debugMode(false);
        builder.channel("channel");
        builder.updateVersionCode(versionName);
        // These values are read each time the SDK asks, so they follow later login, logOut and id
        // loading.
        builder.setDynamicParams(new SDKIDynamicParams() {
            @Override
            public String getUserId() {
                String curUid = getCurUid();
                Log.i(TAG, "setDynamicParams getUserId uid:" + curUid);
                return curUid;
            }

            @Override
            public String getDid() {
                // Precedence is eventDid, then the loaded APM did, else an empty string.
                String did = "";
                if (!TextUtils.isEmpty(eventDid)) {
                    did = eventDid;
                }else if (apmdidManager != null && apmdidManager.getApmDeviceInfo() != null) {
                    did = apmdidManager.getApmDeviceInfo().getDid();
                }
                Log.i(TAG, "setDynamicParams getDid did:" + did);
                return did;
            }
        });
        SDKCloudManager.getInstance().init(builder.build());

        appLog = AppLogInstance.getInstance(ALogAppID);
        appLog.addDataObserver(new AppLogDataObserver() {
            @Override
            public void onRemoteIdGet(boolean isChanged, String did, String iid, String ssid, String udid, String openudid, String clientudid) {

            }

            public void onRemoteConfigGet(boolean isChanged, JSONObject config) {

            }

            public void onRemoteAbConfigGet(boolean isChanged, JSONObject config) {

            }

            @Override
            public void onIdLoaded(String did, String iid, String ssid) {
                Log.i(TAG, "onIdLoaded did:" + did + " iid:" + iid);
                if (TextUtils.isEmpty(did)) {
                    // An empty did falls back to the numeric uid: "7" after login(7, ...), or "0"
                    // before any login.
                    did = "" + curUid;
                }
                // When a non-empty eventDid was given there is no manager, and the loaded id is
                // not stored.
                if (apmdidManager != null) {
                    apmdidManager.updateDeviceInfo(new IMDeviceInfo(did, did));
                }
            }

            public void onAbVidsChange(String abVids, String expVids) {

            }
        });
        isInited = true;
        Log.i(TAG, "ALogExpandService init success()");
    }

    /**
     * 日志写入接口
     */
    public void log(int level, String tag, String msg) {
        // Messages are matched against the four IMLogService levels; any other level is ignored.
        if (iLog != null) {
            if (level == IMLogService.level_info) {
                iLog.i(tag, msg);
            } else if (level == IMLogService.level_debug) {
                iLog.d(tag, msg);
            } else if (level == IMLogService.level_warn) {
                iLog.w(tag, msg);
            } else if (level == IMLogService.level_error) {
                iLog.e(tag, msg);
            }
        }
    }

    public void logOut() {
        // With both reset, getCurUid returns "0".
        curUid = 0l;
        curUidStr = "";
    }

    public void login(long uid, String uidStr) {
        Log.i(TAG, "ALogExpandService login uid: " + uid + " uidStr:" + uidStr);
        // Before init, appLog is null, so the new id reaches the SDK only through getUserId. After
        // init, it is also pushed as the unique id.
        this.curUid = uid;
        this.curUidStr = uidStr;
        if (appLog != null) {
            appLog.setUserUniqueID(getCurUid());
        }
    }
}
