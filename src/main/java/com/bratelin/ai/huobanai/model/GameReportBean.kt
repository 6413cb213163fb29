/*
 * Pairs package data with a timestamp; packageField maps to the JSON key package, a Kotlin
 * keyword.
 */
package com.bratelin.ai.huobanai.model

import com.google.gson.annotations.SerializedName

data class GameReportBean(
    @SerializedName("package")
    val packageField: PackageDataBean,

    @SerializedName("timestamp")
    val timestamp: Long

)
