/*
 * Pairs a matched contact with its keyWordsPos list and optional conId and userId; toString prints
 * all four.
 */
package com.bytedance.im.search.model

import ok.k_2

data class ContactResult(
    val contact: ContactMeta,
    val keyWordsPos: List<k_2<Int, Int>>,
    val conId: String? = null,
    val userId: String? = null
) {
    override fun toString(): String {
        return "ContactResult(contact=$contact, conId='$conId', userId='$userId', keyWordsPos=$keyWordsPos)"
    }
}
