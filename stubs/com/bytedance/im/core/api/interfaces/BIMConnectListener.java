// Stand-in for the Volcengine IM SDK's connection listener (BIMConnectListener).
package com.bytedance.im.core.api.interfaces;

import com.bytedance.im.core.api.enums.BIMConnectStatus;
import com.bytedance.im.core.api.enums.BIMErrorCode;

public interface BIMConnectListener {
    void onConnectStatusChanged(BIMConnectStatus status);

    void onTokenInvalid(BIMErrorCode code);
}
