// Stand-in for the Volcengine IM SDK's message type (read by the plug-in as msgType.value).
package com.bytedance.im.core.api.enums;

public enum BIMMessageType {
    /**
     * Only text and custom exist here; the IM SDK also has image, file, audio and video types.
     */
    BIM_MESSAGE_TYPE_TEXT(1), BIM_MESSAGE_TYPE_CUSTOM(2);

    private final int value;

    BIMMessageType(int value) { this.value = value; }

    public int getValue() { return value; }
}
