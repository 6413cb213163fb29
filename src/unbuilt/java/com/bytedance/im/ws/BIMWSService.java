/*
 * Implements the IM SDK's WebSocket service by delegating to a WSMessageManager built in init.
 * connect records the WSParameter and reports the manager's connect result through the callback.
 * sendMsg reads its service and method ids from that stored parameter, so connect has to be called
 * before sending. onConfigReady updates the static TrackWSStateInterval from server config, and
 * onLogout logs out and disconnects the manager.
 */
package com.bytedance.im.ws;

import android.app.Application;
import android.util.Log;

import com.bytedance.im.core.service.IMAccessor;
import com.bytedance.im.core.service.interfaces.IMCommonCallback;
import com.bytedance.im.core.service.interfaces.IMCommonListener;
import com.bytedance.im.core.service.log.IMLogService;
import com.bytedance.im.core.service.ws.IMWSService;
import com.bytedance.im.core.service.ws.OnGetMsgListener;
import com.bytedance.im.core.service.ws.WSParameter;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BIMWSService implements IMWSService {
    private WSMessageManager wsMessageManager;
    private IMLogService logger;
    /**
     * Static, so a value set by onConfigReady is shared by every instance; it is 600000 ms, ten
     * minutes, until config overrides it.
     */
    public static long TrackWSStateInterval = 600000l;
    public static long DEFAULT_AUTO_REPORT_INTERVAL_MS = 600000l;
    private static final String TAG = "imsdk [BIMWSService]";
    private WSParameter wsParameter;
    private Application application;

    @Override
    public void init(Application application, final IMAccessor imAccessor) {
        this.application = application;
        logger = imAccessor.getLogService();
        wsMessageManager = new WSMessageManager(application, imAccessor);
        logger.log(IMLogService.level_info, TAG,"BIMWSService success!");
    }

    @Override
    public void onLogin(Application app, long uid) {

    }

    @Override
    public void onLogout() {
        wsMessageManager.logOut();
        wsMessageManager.disconnectMessageWS();
    }

    @Override
    public void onConfigReady(String configStr) {
        try {
            // Config is a JSON array of objects with conf_name and conf_value; only
            // TrackWSStateInterval is acted on, and other names are ignored.
            JSONArray jsonArray = new JSONArray(configStr);
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);

                // A missing conf_name throws a JSONException, which is caught outside the loop and
                // stops the remaining entries; a bad conf_value only skips that one entry.
                String confName = jsonObject.getString("conf_name");

                switch (confName) {
                    case "TrackWSStateInterval":
                        try {
                            TrackWSStateInterval = jsonObject.getLong("conf_value");
                            logger.log(IMLogService.level_info, TAG,"onConfigReady() TrackWSStateInterval: "+ TrackWSStateInterval);
                        } catch (Exception e) {
                            logger.log(IMLogService.level_error, TAG,"onConfigReady() TrackWSStateInterval failed message: "+ e.getMessage());
                        }
                        break;
                }
            }
        } catch (JSONException e) {
                logger.log(IMLogService.level_info, TAG,"onConfigReady JSONException e:" + e + " stack: " + Log.getStackTraceString(e));
        }
    }

    @Override
    public void unInit(Application context) {}

    @Override
    public void connect(WSParameter wsParameter, IMCommonCallback<Boolean> callback) {
        // Stored before the attempt, so it stays set even when connecting fails.
        this.wsParameter = wsParameter;
        logger.log(IMLogService.level_info, TAG," connectWs wsParameter:" + wsParameter);
        // connectMessageWS returns its result synchronously; false is reported to the callback as
        // error 10000.
        if (wsMessageManager.connectMessageWS(application,wsParameter)) {
            logger.log(IMLogService.level_info, TAG,"realConnectWs success()");
            callback.onSuccess(true);
        } else {
            logger.log(IMLogService.level_info, TAG,"realConnectWs failed()");
            callback.onFailed(10000, "unknow");
        }
    }

    @Override
    public void sendMsg(int type, long cmd, String msgId, byte[] message, Map<String, String> wsHeaders) {
        int methodId = wsParameter.getMethodId();
        int serviceId = wsParameter.getServiceId();
        // A zero service or method id drops the message with only a log line; the caller gets no
        // signal.
        if (methodId == 0 || serviceId == 0) {
            logger.log(IMLogService.level_info, TAG,"ws sendMessage failed serviceId: " + serviceId + " methodId: " + methodId );
            return;
        }
        if (wsMessageManager != null) {
            wsMessageManager.sendMessage(type, cmd, msgId, message, serviceId, methodId, wsHeaders);
        }
    }

    @Override
    public void setOnGetMsgListener(OnGetMsgListener listener) {
        if (wsMessageManager != null) {
            wsMessageManager.setOnGetMsgListener(listener);
        }
    }

    @Override
    public boolean isConnect() {
        if (wsMessageManager == null) {
            return false;
        }
        return wsMessageManager.isWsConnected();
    }

    @Override
    public int getConnectStatus() {
        if (wsMessageManager == null) {
            // Without a manager the status is reported as 1; otherwise it is the type value of the
            // manager's connection state.
            return 1;
        }
        return wsMessageManager.getConnectionState().getTypeValue();
    }

    @Override
    public void setConnectChangedListener(IMCommonListener<Integer> listener) {
        if (wsMessageManager != null) {
            wsMessageManager.setOnStatusChangeListener(listener);
        }
    }
}
