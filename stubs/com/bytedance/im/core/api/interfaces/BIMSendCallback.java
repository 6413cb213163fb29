// Stand-in for the Volcengine IM SDK's send callback (BIMSendCallback).
package com.bytedance.im.core.api.interfaces;

import com.bytedance.im.core.api.enums.BIMErrorCode;
import com.bytedance.im.core.api.model.BIMMessage;

public abstract class BIMSendCallback {
    public abstract void onProgress(BIMMessage message, int progress);

    public abstract void onSaved(BIMMessage message);

    public abstract void onSuccess(BIMMessage message);

    public abstract void onError(BIMMessage message, BIMErrorCode code);
}
