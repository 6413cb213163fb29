/*
 * Maps a JSON object onto typed fields through Gson SerializedName keys, so snake_case keys such
 * as gif_url land in camelCase properties. Gson does not enforce Kotlin non-null types, so a
 * missing key leaves that field null.
 */
package com.bratelin.ai.huobanai.net

import com.google.gson.annotations.SerializedName

data class Payload(
    @SerializedName("message")
    val message: String,
    
    @SerializedName("gif_url")
    val gifUrl: String,
    
    @SerializedName("back_ground_url")
    val backGroundUrl: String,
    
    @SerializedName("bubble_url")
    val bubbleUrl: String,
    
    @SerializedName("text")
    val text: Text,
    
    @SerializedName("mood")
    val mood: String,
    
    @SerializedName("event")
    val event: String,
    
    @SerializedName("cyber_last_figure_id")
    val cyberLastFigureId: Int,
    
    @SerializedName("col")
    val col: String,
    
    @SerializedName("have_bubble_url")
    val haveBubbleUrl: Boolean
)
