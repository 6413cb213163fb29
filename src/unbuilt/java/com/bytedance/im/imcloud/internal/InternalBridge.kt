/*
 * Implements IBridge with per-conversation in-memory counters, so repeated calls for one
 * conversation return increasing values even while its stored last index stays unchanged.
 * orderIndexMap is shared: fixOrderIndexForPai raises it and persists each rise as
 * optional_order_index, while nextOrderIndex advances it and can fall back to that persisted
 * value. The counters live only in process memory.
 */
package com.bytedance.im.imcloud.internal

import com.bytedance.im.imcloud.internal.db.IMConversationKvDao
import com.bytedance.im.imcloud.model.Conversation
import com.bytedance.im.imcloud.model.Message
import java.util.concurrent.ConcurrentHashMap

public object InternalBridge : IBridge {

    private val orderIndexMap: ConcurrentHashMap<String, Long> by lazy {
        ConcurrentHashMap<String, Long>()
    }
    private val indexMap: ConcurrentHashMap<String, Long> by lazy {
        ConcurrentHashMap<String, Long>()
    }

    override fun fixOrderIndexForPai(msg: Message) {
        // Messages without a conversation id are ignored.
        fixOrderIndexForPai(msg.conversationId ?: return, msg.orderIndex)
    }

    /**
     * 记录会话的最大orderIndex，变大时持久化为optional_order_index
     */
    public fun fixOrderIndexForPai(cid: String, orderIndex: Long) {
        // Only a rise above the cached maximum is persisted: cached 5 and orderIndex 8 stores "8",
        // while orderIndex 3 writes nothing. After a restart the persisted value seeds the cache.
        val mapOI = orderIndexMap[cid]
            ?: IMConversationKvDao.get(cid, "optional_order_index")?.toLongOrNull() ?: 0L
        val maxOI = maxOf(orderIndex, mapOI)
        if (maxOI != mapOI) {
            IMConversationKvDao.insertOrUpdate(cid, "optional_order_index", maxOI.toString())
        }
        orderIndexMap[cid] = maxOI
    }

    /**
     * 记录已分配的Index，避免返回相同的Index
     */
    override fun nextIndex(conversation: Conversation): Long {
        val cid = conversation.conversationId
        // Without an id there is no cache key, so this falls back to stateless last-plus-one.
        if (cid.isNullOrEmpty()) return conversation.lastMessageIndex + 1
        val cached = indexMap[cid] ?: 0L
        // Equals maxOf(cached, lastMessageIndex): cached 0 and last 10 give 11, and a second call
        // with last still 10 gives 12.
        val max =
            maxOf(cached, if (cached < conversation.lastMessageIndex) conversation.lastMessageIndex else cached)
        val next = max + 1
        indexMap[conversation.conversationId!!] = next
        return next
    }

    override fun nextOrderIndex(conversation: Conversation): Long {
        val cid = conversation.conversationId
        if (cid.isNullOrEmpty()) return conversation.lastMessageOrderIndex + 1
        val current = orderIndexMap[cid] ?: 0L
        // The persisted value is read only when the stored order index has passed the cache: empty
        // cache, last 7 and persisted 9 give 10.
        val next = if (current < conversation.lastMessageOrderIndex) {
            // 以持久化的optional_order_index兜底
            val optionalOI =
                IMConversationKvDao.get(cid, "optional_order_index")?.toLongOrNull() ?: 0L
            maxOf(conversation.lastMessageOrderIndex, optionalOI) + 1
        } else {
            current + 1
        }
        // Not persisted here; only fixOrderIndexForPai writes optional_order_index.
        orderIndexMap[cid] = next
        return next
    }

}
