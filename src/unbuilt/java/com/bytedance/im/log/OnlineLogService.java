/*
 * Serves device info, log lines and analytics events through two managers, ALogEventManager for
 * events and APMManager for logs, each enabled by a flag read from the accessor at login. init
 * stores the accessor and application and creates both managers; onLogin records the uid, reads
 * the flags, logs in and starts the enabled managers, then answers device info requests that were
 * queued earlier. getDeviceInfo asks the event manager first, then APM, and when neither is
 * enabled builds device info from the uid, queuing the callback if no uid is known yet. Calls are
 * expected in the order init, onLogin, then the rest; until onLogin both flags are false, so log
 * and onEvent drop everything.
 */
package com.bytedance.im.log;

import android.app.Application;
import android.util.Log;

import com.bytedance.im.core.service.IMAccessor;
import com.bytedance.im.core.service.interfaces.IMCommonCallback;
import com.bytedance.im.core.service.log.IMDeviceInfo;
import com.bytedance.im.core.service.log.IMLogService;
import com.bytedance.im.log.managers.ALogEventManager;
import com.bytedance.im.log.managers.APMManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class OnlineLogService extends IMLogService {
  private static final String TAG = "OnlineLogService";
  private ALogEventManager appLogEventManager;
  private APMManager apmManager;
  private Application application;
  /**
   * Both flags stay false until onLogin copies them from the accessor.
   */
  private boolean isEnableAPM;
  private boolean isEnableAppLog;
  private IMAccessor imAccessor;
  /**
   * Zero until onLogin; a positive value lets getDeviceInfo answer right away when both managers
   * are off.
   */
  private long curUid;

  /**
   * Callbacks waiting for a uid while both managers are off; onLogin answers and empties them.
   */
  private List<IMCommonCallback<IMDeviceInfo>> disAbleAllCallbackList = new ArrayList<IMCommonCallback<IMDeviceInfo>>();

  public OnlineLogService() {
    Log.i(TAG, "OnlineLogService()");
  }

  @Override
  public void getDeviceInfo(IMCommonCallback<IMDeviceInfo> callback) {
    Log.i(TAG,
        "ALogService getDid() isEnableALog: " + imAccessor.isEnableALog() + " isEnableApm: " + imAccessor.isEnableApm());
    // The event manager takes priority; if both are enabled, APM is never asked for device info.
    if (isEnableAppLog) {
      if (appLogEventManager == null) {
        Log.i(TAG, "ALogService appLogEventManager need init! " + Log.getStackTraceString(new Throwable()));
        // Returns without calling the callback, so the caller gets no answer in this case.
        return;
      }

      appLogEventManager.getDeviceInfo(new IMCommonCallback<IMDeviceInfo>() {
        @Override
        public void onSuccess(IMDeviceInfo deviceInfo) {
          Log.i(TAG, "ALogService getDeviceInfo() from [event] success deviceInfo: " + deviceInfo);
          if (callback != null) {
            callback.onSuccess(deviceInfo);
          }
        }

        @Override
        public void onFailed(int errorCode, String errorMsg) {
          Log.i(TAG, "ALogService getDeviceInfo() from [event] failed code: " + errorCode + " msg: " + errorMsg);
          if (callback != null) {
            callback.onFailed(errorCode, errorMsg);
          }
        }
      });
    } else if (isEnableAPM) {
      if (this.apmManager == null) {
        Log.i(TAG, "ALogService aLogManager need init! ");
        // As above, the callback is left unanswered when the manager is missing.
        return;
      }
      apmManager.getApmDeviceInfo(new IMCommonCallback<IMDeviceInfo>() {
        @Override
        public void onSuccess(IMDeviceInfo deviceInfo) {
          Log.i(TAG, "ALogService deviceInfo() from [log] success deviceInfo: " + deviceInfo);
          if (callback != null) {
            callback.onSuccess(deviceInfo);
          }
        }

        @Override
        public void onFailed(int errorCode, String errorMsg) {
          Log.i(TAG, "ALogService deviceInfo() failed code: " + errorCode + " msg:" + errorMsg);
          if (callback != null) {
            callback.onFailed(errorCode, errorMsg);
          }
        }
      });
    } else {
      if (callback != null) {
        if (curUid > 0) {
          // The uid string fills both fields, e.g. uid 42 gives IMDeviceInfo("42", "42"); a null
          // callback is simply dropped.
          callback.onSuccess(new IMDeviceInfo("" + curUid, "" + curUid));
        } else {
          disAbleAllCallbackList.add(callback);
        }
      }
    }
  }

  @Override
  public void getDid(IMCommonCallback<String> callback) {
    // Maps device info to its did, so it shares every branch above, including waiting for login.
    getDeviceInfo(new IMCommonCallback<IMDeviceInfo>() {
      @Override
      public void onSuccess(IMDeviceInfo deviceInfo) {
        if (callback != null) {
          callback.onSuccess(deviceInfo.getDid());
        }
      }

      @Override
      public void onFailed(int errorCode, String errorMsg) {
        if (callback != null) {
          callback.onFailed(errorCode, errorMsg);
        }
      }
    });
  }

  public long getUid() {
    return curUid;
  }

  @Override
  public void init(Application application, IMAccessor accessor) {
    Log.i(TAG,
        "ALogService OnlineLogService init accessor:" + accessor + " isEnableALog: " + accessor.isEnableALog()
            + " isEnableApm: " + accessor.isEnableApm());
    this.imAccessor = accessor;
    this.application = application;
    appLogEventManager = new ALogEventManager();
    apmManager = new APMManager();
  }

  @Override
  public void unInit(Application application) {

  }

  @Override
  public void log(int level, String tag, String content) {
    // Log lines are dropped unless APM was enabled at the last onLogin.
    if (this.isEnableAPM && apmManager != null) {
      apmManager.log(level, tag, content);
    }
  }

  @Override
  public void onConfigReady(String conf) {

  }

  @Override
  public void onEvent(String event, JSONObject json) {

    if (this.isEnableAppLog && appLogEventManager != null) {
      appLogEventManager.onEvent(event, json);
    }
  }

  @Override
  public void onLogin(Application application, long uid) {
    Log.i(TAG,
        "ALogService OnlineLogService onLogin() init uid:" + uid + " isEnableALog: " + imAccessor.isEnableALog()
            + " isEnableApm: " + imAccessor.isEnableApm());
    // The uid is stored before the flags so queued callbacks and later getDeviceInfo calls can use
    // it.
    curUid = uid;
    this.isEnableAPM = imAccessor.isEnableApm();
    this.isEnableAppLog = imAccessor.isEnableALog();
    if (isEnableAppLog) {
      appLogEventManager.login(uid, imAccessor.getUidStr());
      // With both enabled, APM starts only inside the did-ready listener so it receives the event
      // manager's did; the listener reads the APM flag when it fires, not when registered.
      appLogEventManager.init(application, imAccessor, new ALogEventManager.OnDidReadyListener() {
        @Override
        public void onReady(String did, String installId) {
          if (OnlineLogService.this.isEnableAPM) {
            apmManager.login(uid, imAccessor.getUidStr());
            apmManager.init(application, did, imAccessor.getVersionCode(), imAccessor.getVersionName());
            Log.i(TAG, "ALogService init [event] + [log]");
          } else {
            Log.i(TAG, "ALogService init [event]");
          }
        }
      });
    } else {
      if (this.isEnableAPM) {
        apmManager.login(uid, imAccessor.getUidStr());
        // Without the event manager, APM starts at once with an empty did.
        apmManager.init(application, "", imAccessor.getVersionCode(), imAccessor.getVersionName());
        Log.i(TAG, "ALogService init [log]");
      } else {
        Log.i(TAG, "ALogService init [nothing]");
      }
    }

    if (disAbleAllCallbackList != null && !disAbleAllCallbackList.isEmpty()) {
      // Each queued callback gets device info built from the login uid and is removed, so none is
      // answered twice.
      Iterator<IMCommonCallback<IMDeviceInfo>> iterator = disAbleAllCallbackList.iterator();
      while (iterator.hasNext()) {
        IMCommonCallback<IMDeviceInfo> callback = iterator.next();
        callback.onSuccess(new IMDeviceInfo("" + uid, "" + uid));
        iterator.remove();
      }
    }
    Log.i(TAG, "ALogService onLogin() init  end");
  }

  @Override
  public void onLogout() {
    // Logout reaches both managers but leaves curUid and the flags as they were, so getDeviceInfo
    // keeps answering with the last uid.
    if (appLogEventManager != null) {
      appLogEventManager.logOut();
    }

    if (apmManager != null) {
      apmManager.logOut();
    }

  }
}
