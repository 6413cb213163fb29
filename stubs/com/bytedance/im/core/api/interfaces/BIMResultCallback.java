// Stand-in for the Volcengine IM SDK's result callback (BIMResultCallback): an abstract class, so
// callers may override with nullable or non-null parameters.
package com.bytedance.im.core.api.interfaces;

import com.bytedance.im.core.api.enums.BIMErrorCode;

public abstract class BIMResultCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onFailed(BIMErrorCode code);
}
