/*
 * Wraps a single non-null name string in an immutable data class.
 */
package com.bratelin.ai.huobanai.model

data class PackageDataBean(
    val name: String
)
