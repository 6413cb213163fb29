package com.bratelin.ai.huobanai.model

/**
 * 文章模型
 */
data class ArticleBean(
    val id: String,
    val img: String,
    val summary: String,
    val title: String,
    val url: String,
    var roundId: String,
)
