/*
 * Holds nullable user, cyber, figure, size and widget identifiers.
 */
package com.bratelin.ai.huobanai.net

data class WidgetInfo(
    val userId: String?,
    val cyberId: String?,
    val figureId: String?,
    val size: String?,
    val widgetId: String?
)
