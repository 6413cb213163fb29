// Stand-in for the Volcengine IM SDK's conversation (BIMConversation): a snapshot whose getConversation() holds the fields.
package com.bytedance.im.core.api.model;

import java.util.List;

public class BIMConversation {
    private final Conversation conversation;

    public BIMConversation(String id, long shortId, int unreadCount, List<Long> memberIds, boolean hasMore) {
        conversation = new Conversation(id, shortId, unreadCount, memberIds, hasMore);
    }

    public Conversation getConversation() { return conversation; }

    public static final class Conversation {
        private final String id;
        private final long shortId;
        private final int unreadCount;
        private final List<Long> memberIds;
        private final boolean hasMore;

        Conversation(String id, long shortId, int unreadCount, List<Long> memberIds, boolean hasMore) {
            this.id = id;
            this.shortId = shortId;
            this.unreadCount = unreadCount;
            this.memberIds = memberIds;
            this.hasMore = hasMore;
        }

        public String getConversationId() { return id; }

        public long getConversationShortId() { return shortId; }

        public int getUnreadCount() { return unreadCount; }

        public List<Long> getMemberIds() { return memberIds; }

        /** True while the conversation has history to load. */
        public boolean hasMore() { return hasMore; }
    }
}
