package com.bratelin.ai.huobanai.model

import com.google.gson.annotations.SerializedName

/**
 * 通用响应模型
 */
data class CommonResponse<T>(
    @SerializedName("code")
    val code: Int,
    
    @SerializedName("error_code")
    val errorCode: Int?,
    
    @SerializedName("error_message")
    val errorMessage: String?,
    
    @SerializedName("payload")
    val payload: T?
) {
    /**
     * 检查请求是否成功
     */
    val isSuccess: Boolean
        get() = code == 0
}
