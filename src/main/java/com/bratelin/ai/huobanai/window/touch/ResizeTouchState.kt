/*
 * Snapshot taken at resize start: the anchor, starting scale and size, touch point, window
 * position and vertical system UI offset.
 */
package com.bratelin.ai.huobanai.window.touch

data class ResizeTouchState(
    val anchor: ResizeAnchor,
    val startScale: Float,
    val downRawX: Float,
    val downRawY: Float,
    val initialWidthPx: Int,
    val initialHeightPx: Int,
    val minScale: Float,
    val initialWindowX: Int = 0,
    val initialWindowY: Int = 0,
    val systemUIOffsetY: Int = 0
)
