/*
 * Holds one item: a type code with an optional article and dialogue list.
 */
package com.bratelin.ai.huobanai.model

data class GamItemBean(
    val type: Int? = 0,
    val article_list: ArticleBean? = null,
    val dialogue_list: ArrayList<Dialogue>? = null
)
