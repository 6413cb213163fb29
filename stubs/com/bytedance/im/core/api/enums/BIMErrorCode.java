// Stand-in for the Volcengine IM SDK's error codes (BIMErrorCode); codes and texts are this stand-in's own.
package com.bytedance.im.core.api.enums;

public enum BIMErrorCode {
    /**
     * Only five codes exist in this stub; the IM SDK defines many more failure codes.
     */
    BIM_PARAMETER_ERROR(1, "parameter error"),
    BIM_SDK_NOT_READY(2, "sdk not initialised"),
    BIM_TOKEN_INVALID(3, "token invalid"),
    BIM_NOT_LOGIN(4, "not logged in"),
    BIM_CONVERSATION_NOT_EXIST(5, "conversation does not exist");

    private final int value;
    private final String desc;

    BIMErrorCode(int value, String desc) { this.value = value; this.desc = desc; }

    public int getValue() { return value; }

    public String getDesc() { return desc; }
}
