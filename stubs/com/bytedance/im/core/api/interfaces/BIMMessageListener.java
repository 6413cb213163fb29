// Stand-in for the Volcengine IM SDK's message listener (BIMMessageListener).
package com.bytedance.im.core.api.interfaces;

import com.bytedance.im.core.api.model.BIMMessage;
import com.bytedance.im.core.api.model.BIMMessageReadReceipt;
import com.bytedance.im.core.api.model.BIMReadReceipt;
import java.util.List;

public interface BIMMessageListener {
    void onReceiveMessage(BIMMessage message);

    void onSendMessage(BIMMessage message);

    void onUpdateMessage(BIMMessage message);

    void onDeleteMessage(BIMMessage message);

    void onRecallMessage(BIMMessage message);

    void onConversationClearMessage(List<String> conversationIds);

    void onReceiveMessagesReadReceipt(List<BIMMessageReadReceipt> receipts);

    void onReceiveReadReceipt(List<BIMReadReceipt> receipts);
}
