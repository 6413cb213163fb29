package com.bratelin.ai.huobanai.model

/**
 * 对话消息项
 */
data class Dialogue(
    val content: String,
    val id: Int
)
