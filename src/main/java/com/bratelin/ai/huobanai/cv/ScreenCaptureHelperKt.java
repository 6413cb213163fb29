package com.bratelin.ai.huobanai.cv;

public final class ScreenCaptureHelperKt {
    /**
     * 0x48 is 72. Results carrying this code are read as the projection consent reply, so no other
     * request may reuse it.
     */
    public static final int MEDIA_PROJECTION_REQUEST_CODE = 0x48;

    /**
     * The sender and the receiver of these extras must use exactly these key strings.
     */
    public static final String EXTRA_ENABLE_RECORDING = "enable_recording";
    public static final String EXTRA_CAPTURE_AUDIO = "capture_audio";
    public static final String EXTRA_AUDIO_SOURCE_TYPE = "audio_source_type";
    public static final String EXTRA_RESULT_CODE = "media_projection_result_code";
    public static final String EXTRA_RESULT_INTENT = "media_projection_result_intent";
    public static final String EXTRA_RESULT_ACTIVITY_NAME = "media_projection_activity_name";

}
