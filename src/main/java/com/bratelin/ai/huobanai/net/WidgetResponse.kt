/*
 * Converts WidgetInfo to a string map, replacing each null field with an empty string.
 */
package com.bratelin.ai.huobanai.net

fun WidgetInfo.toMap(): Map<String, String> {

    return mapOf(
            "userId" to (this.userId ?: ""),
            "cyberId" to (this.cyberId ?: ""),
            "figureId" to (this.figureId ?: ""),
            "size" to (this.size ?: ""),
            "widgetId" to (this.widgetId ?: "")
    )
}
