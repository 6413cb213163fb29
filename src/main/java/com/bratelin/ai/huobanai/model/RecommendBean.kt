/*
 * Pairs nullable lists of ArticleBean and Dialogue items; either may be null.
 */
package com.bratelin.ai.huobanai.model

data class RecommendBean(
    val article_list: ArrayList<ArticleBean>?,
    val dialogue_list: ArrayList<Dialogue>?
)
