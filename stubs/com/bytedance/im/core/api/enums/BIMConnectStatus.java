// Stand-in for the Volcengine IM SDK's connection states (BIMConnectStatus).
package com.bytedance.im.core.api.enums;

public enum BIMConnectStatus { BIM_CONNECTED, BIM_DISCONNECTED }
