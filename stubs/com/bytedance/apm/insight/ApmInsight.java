// Stand-in for APMPlus's ApmInsight (com.bytedance.apm.insight), which no registry serves: start() keeps the config.
package com.bytedance.apm.insight;

public final class ApmInsight {
    private static final ApmInsight INSTANCE = new ApmInsight();
    private volatile ApmInsightInitConfig config;

    private ApmInsight() {
    }

    public static ApmInsight getInstance() {
        return INSTANCE;
    }

    public void start(ApmInsightInitConfig config) {
        this.config = config;
    }

    /** The config given to the last start(), or null before it. */
    public ApmInsightInitConfig getConfig() {
        return config;
    }
}
