/*
 * Models a result as either Success holding data or Error holding an AppException.
 */
package com.bratelin.ai.huobanai.net

/**
 * 统一的响应结果封装
 */
sealed class ResultState<out T> {
    data class Success<out T>(val data: T) : ResultState<T>()
    data class Error(val exception: AppException) : ResultState<Nothing>()
}
