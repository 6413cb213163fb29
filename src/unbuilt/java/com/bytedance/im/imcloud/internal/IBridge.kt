/*
 * Defines index allocation hooks with stateless defaults: each next index is the conversation's
 * last value plus one, and fixOrderIndexForPai does nothing.
 */
package com.bytedance.im.imcloud.internal

import com.bytedance.im.imcloud.model.Conversation
import com.bytedance.im.imcloud.model.Message

/**
 * 给内部使用类提供的接口
 */
public interface IBridge {

    public fun nextIndex(conversation: Conversation): Long {
        return conversation.lastMessageIndex + 1
    }

    public fun nextOrderIndex(conversation: Conversation): Long {
        return conversation.lastMessageOrderIndex + 1
    }

    /**
     * Default is a no-op, so only overriding implementations record anything.
     */
    public fun fixOrderIndexForPai(msg: Message) {

    }
}
