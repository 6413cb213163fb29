// Stand-in for the Volcengine IM SDK's message (BIMMessage): getMessage() gives the inner record,
// whose toString() is a JSON object.
package com.bytedance.im.core.api.model;

import com.bytedance.im.core.api.enums.BIMConversationType;
import com.bytedance.im.core.api.enums.BIMMessageStatus;
import com.bytedance.im.core.api.enums.BIMMessageType;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import org.json.JSONObject;

public class BIMMessage {
    private final Message message;

    public BIMMessage(BIMMessageType type, String contentData) { message = new Message(type, contentData); }

    public Message getMessage() { return message; }

    public String getConversationID() { return message.conversationId; }

    public long getConversationShortID() { return message.conversationShortId; }

    /**
     * Always one-to-one in this stub; the IM SDK reports each conversation's actual type, group
     * chats included.
     */
    public BIMConversationType getConversationType() { return BIMConversationType.BIM_CONVERSATION_TYPE_ONE_CHAT; }

    public long getCreatedTime() { return message.createdAt; }

    public Map<String, Object> getExtra() { return message.ext; }

    public void setExtra(Map<String, Object> ext) { message.ext = ext; }

    public String getExtStr() { return message.ext == null ? null : new JSONObject(message.ext).toString(); }

    /**
     * This, getIndexV2InConversation and getOrderIndex all give the same stored index here, while
     * the SDK keeps them as separate values.
     */
    public long getIndexInConversation() { return message.index; }

    public long getIndexV2InConversation() { return message.index; }

    public long getOrderIndex() { return message.index; }

    public long getServerMsgId() { return message.msgId; }

    public BIMMessageStatus getMsgStatus() { return message.status; }

    public BIMMessageType getMsgType() { return message.type; }

    public long getSenderUID() { return message.sender; }

    public String getUuid() { return message.uuid; }

    public String getUUId() { return message.uuid; }

    public String getContentData() { return message.contentData; }

    /** Stand-in plumbing for BIMClient: the message is stored in a conversation. */
    public void place(String conversationId, long conversationShortId, long sender, long id, long index, BIMMessageStatus status) {
        message.conversationId = conversationId;
        message.conversationShortId = conversationShortId;
        message.sender = sender;
        message.msgId = id;
        message.index = index;
        message.createdAt = System.currentTimeMillis();
        setMsgStatus(status);
    }

    /** Stand-in plumbing for BIMClient. */
    public void setMsgStatus(BIMMessageStatus status) { message.status = status; message.version++; }

    /** Stand-in plumbing for BIMClient. */
    public void markRead() { message.readStatus = 1; message.version++; }

    public static final class Message {
        private final String uuid = UUID.randomUUID().toString();
        private final BIMMessageType type;
        private final String contentData;
        private Map<String, Object> ext;
        private String conversationId;
        private long conversationShortId, sender, msgId, index, createdAt, version;
        private BIMMessageStatus status = BIMMessageStatus.BIM_MESSAGE_STATUS_PENDING;
        private int readStatus;

        Message(BIMMessageType type, String contentData) { this.type = type; this.contentData = contentData; }

        public String getUuid() { return uuid; }

        public long getMsgId() { return msgId; }

        public long getRowId() { return msgId; }

        public int getReadStatus() { return readStatus; }

        public int getSvrStatus() { return 0; }

        public int getTableFlag() { return 0; }

        public long getVersion() { return version; }

        @Override
        public String toString() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("msgId", msgId);
            m.put("uuid", uuid);
            m.put("conversationId", conversationId);
            m.put("conversationShortId", conversationShortId);
            m.put("sender", sender);
            m.put("msgType", type.getValue());
            m.put("msgStatus", status.getValue());
            m.put("content", contentData);
            m.put("ext", ext);
            m.put("createdAt", createdAt);
            m.put("index", index);
            m.put("readStatus", readStatus);
            m.put("version", version);
            return new JSONObject(m).toString();
        }
    }
}
