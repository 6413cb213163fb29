/*
 * Listener with start and end hooks plus a callback for video size changes.
 */
package app.playback;

import video.VideoSize;

public interface VideoActionListener {
    void startAction();
    void endAction();
    void onVideoSizeChanged(int perf1,int perf2, VideoSize size);
}
