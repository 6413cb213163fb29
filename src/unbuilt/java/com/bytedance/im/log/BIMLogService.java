/*
 * Wraps another IMLogService and forwards each call to it, adding common fields to analytics
 * events on the way. The delegate is picked in the constructor; isAutoTest starts false and is not
 * changed here, so OnlineLogService is used. init stores the accessor that onEvent reads for
 * version and app id and that onLogin reads for its log line, so init has to run before those
 * calls.
 */
package com.bytedance.im.log;

import android.app.Application;
import android.os.Debug;
import android.util.Log;

import com.bytedance.im.core.service.IMAccessor;
import com.bytedance.im.core.service.interfaces.IMCommonCallback;
import com.bytedance.im.core.service.log.IMDeviceInfo;
import com.bytedance.im.core.service.log.IMLogService;
import com.bytedance.im.log.auto.AutoLogService;

import org.json.JSONException;
import org.json.JSONObject;

public class BIMLogService extends IMLogService {
  private static final String TAG = "ALogExpandService";
  /**
   * Delegate that receives every call except unInit.
   */
  private IMLogService innerLogService;
  private IMAccessor imAccessor;
  private boolean isAutoTest = false;

  public BIMLogService() {
    Log.i(TAG, "BIMLogService isAutoTest: " + isAutoTest);
    if (isAutoTest) {
      innerLogService = new AutoLogService();
    } else {
      innerLogService = new OnlineLogService();
    }
  }

  @Override
  public void getDeviceInfo(IMCommonCallback<IMDeviceInfo> callback) {
    Log.i(TAG, "ALogService getDid() ");
    innerLogService.getDeviceInfo(callback);
  }

  @Override
  public void getDid(IMCommonCallback<String> callback) {
    innerLogService.getDid(callback);
  }

  @Override
  public void init(Application application, IMAccessor accessor) {
    Log.i(TAG,
        "ALogService init accessor:" + accessor + " isEnableALog: " + accessor.isEnableALog() + " isEnableApm: "
            + accessor.isEnableApm());
    innerLogService.init(application, accessor);
    // Stored after the delegate is initialised; onEvent adds version and app id only once this is
    // set.
    this.imAccessor = accessor;
  }

  @Override
  public void unInit(Application application) {

  }

  @Override
  public void log(int level, String tag, String content) {
    innerLogService.log(level, tag, content);
  }

  @Override
  public void onConfigReady(String conf) {
    innerLogService.onConfigReady(conf);
  }

  @Override
  public void onEvent(String event, JSONObject json) {
    // Fields are added to the caller's JSONObject in place, so json must not be null and the
    // caller sees the added keys.
    try {
      json.put("im_params_for_special", "imsdk");
      json.put("im_sdk_type", "Android");
      if (imAccessor != null) {
        json.put("im_sdk_version", imAccessor.getVersionName());
      }
      if (imAccessor != null) {
        json.put("im_appid", imAccessor.getAppId());
      }

      // 1 when a debugger is attached at the moment the event is sent, otherwise 0.
      json.put("im_debug", Debug.isDebuggerConnected() ? 1 : 0);
    } catch (JSONException e) {
      // A JSON failure is only logged; the event is still forwarded with whatever fields were
      // added before it.
      e.printStackTrace();
      Log.i(TAG, "onEvent() e: " + Log.getStackTraceString(e));
    }
    innerLogService.onEvent(event, json);
  }

  @Override
  public void onLogin(Application application, long uid) {
    // Reads imAccessor set by init, so onLogin must follow init.
    Log.i(TAG,
        "ALogService onLogin() init uid:" + uid + " isEnableALog: " + imAccessor.isEnableALog() + " isEnableApm: "
            + imAccessor.isEnableApm());
    innerLogService.onLogin(application, uid);
  }

  @Override
  public void onLogout() {
    innerLogService.onLogout();
  }
}
