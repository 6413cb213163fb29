/*
 * Gson model pairing a raw_text string with a col value.
 */
package com.bratelin.ai.huobanai.net

import com.google.gson.annotations.SerializedName

data class Text(
        @SerializedName("raw_text")
        val rawText: String,
        @SerializedName("col")
        val col: String
)
