// Stand-in for the Volcengine IM SDK's history page (BIMMessageListResult).
package com.bytedance.im.core.api.model;

import java.util.List;

public class BIMMessageListResult {
    private final List<BIMMessage> messageList;
    private final BIMMessage anchorMessage;
    private final boolean hasMore;

    public BIMMessageListResult(List<BIMMessage> messageList, BIMMessage anchorMessage, boolean hasMore) {
        this.messageList = messageList;
        this.anchorMessage = anchorMessage;
        this.hasMore = hasMore;
    }

    public List<BIMMessage> getMessageList() { return messageList; }

    /** The earliest message of this page (the anchor for an older page), or null for an empty page. */
    public BIMMessage getAnchorMessage() { return anchorMessage; }

    public boolean isHasMore() { return hasMore; }
}
