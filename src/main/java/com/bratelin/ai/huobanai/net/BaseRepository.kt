/*
 * Turns an API call that returns a CommonResponse into a ResultState, either suspending via
 * safeApiCall or blocking via syncApiCall on a Retrofit Call. Both treat isSuccess as the outcome
 * and wrap the payload in Success. On failure they build an AppException from errorCode, falling
 * back to code, and from errorMessage. Any thrown exception is routed through
 * ExceptionHandler.handleException, so callers receive an Error instead of an exception.
 */
package com.bratelin.ai.huobanai.net

import com.bratelin.ai.huobanai.model.CommonResponse
import com.bratelin.ai.huobanai.utils.DDLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import retrofit2.Call

/**
 * 统一API调用方法
 */
@Suppress("UNCHECKED_CAST")
suspend fun <T> safeApiCall(block: suspend () -> CommonResponse<T>): ResultState<T> {
    // Runs block on the IO dispatcher, so callers may invoke this from the main thread.
    return withContext(Dispatchers.IO) {
        try {
            val response = block()

            if (response.isSuccess) {
                // 成功且无数据时也返回,避免空issue
                ResultState.Success(response.payload ?: Unit) as ResultState<T>
            } else {
                // errorCode wins over code; for example, a null errorCode with code 500 yields
                // 500.
                val errorCode = response.errorCode ?: response.code
                val errorMsg = response.errorMessage ?: "请求失败，请稍后重试"
                DDLog.e("NET_ERROR", "AppException error errorCode=$errorCode,errorMsg=$errorMsg")
                ResultState.Error(AppException(errorCode, errorMsg))
            }
        } catch (e: Exception) {
            DDLog.e("NET_ERROR", "unexpected error: ${e.message}")
            ResultState.Error(ExceptionHandler.handleException(e))
        }
    }
}

@Suppress("UNCHECKED_CAST")
fun <T> syncApiCall(call: Call<CommonResponse<T>>): ResultState<T> {
    return try {
        // execute() blocks the calling thread, unlike safeApiCall, which switches to IO itself.
        val response = call.execute()

        // A non-2xx status or a missing body yields an Error carrying the HTTP status code and
        // message instead of the body's fields.
        if (response.isSuccessful && response.body() != null) {
            val body = response.body()!!
            if (body.isSuccess) {
                // A null payload becomes Unit through the same unchecked cast used in safeApiCall.
                ResultState.Success(body.payload ?: Unit) as ResultState<T>
            } else {
                val errorCode = body.errorCode ?: body.code
                val errorMsg = body.errorMessage ?: "Error"
                ResultState.Error(AppException(errorCode, errorMsg))
            }
        } else {
            ResultState.Error(
                AppException(
                    code = response.code(),
                    message = response.message()
                )
            )
        }
    } catch (e: Exception) {
        ResultState.Error(ExceptionHandler.handleException(e))
    }
}
