// Stand-in for the Volcengine IM SDK's init settings (BIMSDKConfig).
package com.bytedance.im.core.api.model;

public class BIMSDKConfig {
    private boolean enableAppLog;
    private boolean enableAPM;

    public boolean isEnableAppLog() { return enableAppLog; }

    public void setEnableAppLog(boolean enable) { enableAppLog = enable; }

    public boolean isEnableAPM() { return enableAPM; }

    public void setEnableAPM(boolean enable) { enableAPM = enable; }
}
