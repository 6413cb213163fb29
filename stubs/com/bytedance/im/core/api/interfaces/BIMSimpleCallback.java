// Stand-in for the Volcengine IM SDK's simple callback (BIMSimpleCallback).
package com.bytedance.im.core.api.interfaces;

import com.bytedance.im.core.api.enums.BIMErrorCode;

public abstract class BIMSimpleCallback {
    public abstract void onSuccess();

    public abstract void onFailed(BIMErrorCode code);
}
