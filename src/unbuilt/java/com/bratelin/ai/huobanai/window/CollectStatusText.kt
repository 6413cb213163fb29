/*
 * Copies each status text emission into the status text view until collection stops.
 */
package com.bratelin.ai.huobanai.window

/**
 * 收集状态文字
 */
suspend fun collectStatusText(views: GameWindow.GameWindowViews) {
        WindowDataStateManager.statusTextFlow.collect {
            views.statusText?.text = it
        }
}
