/*
 * Gson-mapped response carrying a code, an error code and message, and a payload.
 */
package com.bratelin.ai.huobanai.net

import com.google.gson.annotations.SerializedName

data class WidgetInfoResponse(
        @SerializedName("code")
        val code: Int,
        @SerializedName("error_code")
        val errorCode: Int,
        @SerializedName("error_message")
        val errorMessage: String,
        @SerializedName("payload")
        val payload: Payload


)
