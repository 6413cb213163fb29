// Stand-in for the Volcengine IM SDK's conversation type (read by the plug-in as conversationType.value).
package com.bytedance.im.core.api.enums;

public enum BIMConversationType {
    /**
     * This stub has only the one-to-one type; the IM SDK also defines group conversation types.
     */
    BIM_CONVERSATION_TYPE_ONE_CHAT(1);

    private final int value;

    BIMConversationType(int value) { this.value = value; }

    public int getValue() { return value; }
}
