// Stand-in for the Volcengine IM SDK's history query options (BIMGetMessageOption + Builder).
package com.bytedance.im.core.api.model;

public class BIMGetMessageOption {
    private final boolean needServer;
    private final int limit;

    private BIMGetMessageOption(Builder b) { needServer = b.needServer; limit = b.limit; }

    public int getLimit() { return limit; }

    public static class Builder {
        private boolean needServer;
        private int limit = 20;

        public Builder isNeedServer(boolean needServer) { this.needServer = needServer; return this; }

        public Builder limit(int limit) { this.limit = limit; return this; }

        public BIMGetMessageOption build() { return new BIMGetMessageOption(this); }
    }
}
