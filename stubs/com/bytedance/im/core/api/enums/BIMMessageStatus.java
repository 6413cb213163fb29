// Stand-in for the Volcengine IM SDK's message status (read by the plug-in as msgStatus.value).
package com.bytedance.im.core.api.enums;

public enum BIMMessageStatus {
    BIM_MESSAGE_STATUS_PENDING(0), BIM_MESSAGE_STATUS_SENDING(1), BIM_MESSAGE_STATUS_SUCCESS(2), BIM_MESSAGE_STATUS_FAILED(3);

    private final int value;

    BIMMessageStatus(int value) { this.value = value; }

    public int getValue() { return value; }
}
