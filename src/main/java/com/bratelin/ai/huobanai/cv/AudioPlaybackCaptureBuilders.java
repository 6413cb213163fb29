package com.bratelin.ai.huobanai.cv;

import android.media.AudioPlaybackCaptureConfiguration;
import android.media.projection.MediaProjection;

public abstract class AudioPlaybackCaptureBuilders {
    /**
     * Returns a new builder bound to the given projection on every call.
     */
    public static AudioPlaybackCaptureConfiguration.Builder newPlaybackCaptureBuilder(MediaProjection mediaProjection) {
        return new AudioPlaybackCaptureConfiguration.Builder(mediaProjection);
    }
}
