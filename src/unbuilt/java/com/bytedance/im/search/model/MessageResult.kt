/*
 * Pairs a matched message with its keyWordsPos list; toString prints both.
 */
package com.bytedance.im.search.model

import ok.k_2

data class MessageResult(
    val message: MessageMeta,
    val keyWordsPos: List<k_2<Int, Int>>
) {
    override fun toString(): String {
        return "MessageResult(contact=$message, keyWordsPos=$keyWordsPos)"
    }
}
