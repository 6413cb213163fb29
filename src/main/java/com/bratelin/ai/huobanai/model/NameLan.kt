/*
 * Holds four nullable strings, en, ja, zh and hant; any may be absent.
 */
package com.bratelin.ai.huobanai.model

data class NameLan(
    val en: String?,
    val ja: String?,
    val zh: String?,
    val hant: String?
)
