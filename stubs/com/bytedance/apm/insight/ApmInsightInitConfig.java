// Stand-in for APMPlus's ApmInsightInitConfig (com.bytedance.apm.insight): the settings built for ApmInsight.start.
package com.bytedance.apm.insight;

import java.util.HashMap;
import java.util.Map;

public final class ApmInsightInitConfig {
    private final String aid, token, channel;
    private final Map<String, Boolean> flags;
    private final IDynamicParams dynamicParams;

    private ApmInsightInitConfig(Builder b) {
        aid = b.aid;
        token = b.token;
        channel = b.channel;
        flags = new HashMap<>(b.flags);
        dynamicParams = b.dynamicParams;
    }

    public static Builder builder() {
        return new Builder();
    }

    public IDynamicParams getDynamicParams() {
        return dynamicParams;
    }

    public static final class Builder {
        private String aid, token, channel;
        private final Map<String, Boolean> flags = new HashMap<>();
        private IDynamicParams dynamicParams;

        public Builder aid(String aid) {
            this.aid = aid;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setDynamicParams(IDynamicParams params) {
            dynamicParams = params;
            return this;
        }

        public Builder blockDetect(boolean on) { return flag("blockDetect", on); }
        public Builder seriousBlockDetect(boolean on) { return flag("seriousBlockDetect", on); }
        public Builder fpsMonitor(boolean on) { return flag("fpsMonitor", on); }
        public Builder enableHybridMonitor(boolean on) { return flag("enableHybridMonitor", on); }
        public Builder memoryMonitor(boolean on) { return flag("memoryMonitor", on); }
        public Builder batteryMonitor(boolean on) { return flag("batteryMonitor", on); }
        public Builder cpuMonitor(boolean on) { return flag("cpuMonitor", on); }
        public Builder diskMonitor(boolean on) { return flag("diskMonitor", on); }
        public Builder trafficMonitor(boolean on) { return flag("trafficMonitor", on); }
        public Builder operateMonitor(boolean on) { return flag("operateMonitor", on); }
        public Builder startMonitor(boolean on) { return flag("startMonitor", on); }
        public Builder pageMonitor(boolean on) { return flag("pageMonitor", on); }
        public Builder netMonitor(boolean on) { return flag("netMonitor", on); }
        public Builder debugMode(boolean on) { return flag("debugMode", on); }
        public Builder enableLogRecovery(boolean on) { return flag("enableLogRecovery", on); }
        public Builder enableAPMPlusLocalLog(boolean on) { return flag("enableAPMPlusLocalLog", on); }

        /**
         * Each switch is only recorded under its name and starts or stops nothing here, whereas in
         * the SDK these switches choose which monitors run.
         */
        private Builder flag(String name, boolean on) {
            flags.put(name, on);
            return this;
        }

        public ApmInsightInitConfig build() {
            return new ApmInsightInitConfig(this);
        }
    }
}
