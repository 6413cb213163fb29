package com.bratelin.ai.huobanai.net

/**
 * 自定义应用异常类
 */
class AppException(
    val code: Int,
    override val message: String?,
    val throwable: Throwable? = null
) : Exception(message)
