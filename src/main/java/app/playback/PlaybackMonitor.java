/*
 * Callback receiving a perf flag, a tag, two integers and a title per report.
 */
package app.playback;

public interface PlaybackMonitor {
    void monitor(boolean isPerf,String tag,int perf1,int perf2,String title);
}
