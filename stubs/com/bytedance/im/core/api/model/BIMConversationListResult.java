// Stand-in for the Volcengine IM SDK's conversation page (BIMConversationListResult).
package com.bytedance.im.core.api.model;

import java.util.List;

public class BIMConversationListResult {
    private final List<BIMConversation> conversationList;

    public BIMConversationListResult(List<BIMConversation> conversationList) { this.conversationList = conversationList; }

    public List<BIMConversation> getConversationList() { return conversationList; }
}
