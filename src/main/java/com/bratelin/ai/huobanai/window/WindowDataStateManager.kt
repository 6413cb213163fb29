/*
 * Holds one shared, nullable window-data snapshot and derives per-field StateFlows from it.
 * Callers replace the whole snapshot with updateWindowData or reset it with clear. Each derived
 * flow maps out one field, drops repeated values and starts eagerly on the main dispatcher, so its
 * value can be read without a collector.
 */
package com.bratelin.ai.huobanai.window

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

object WindowDataStateManager {
    private val _windowData = MutableStateFlow<WindowDate?>(null)
    val windowData: StateFlow<WindowDate?> = _windowData
    /**
     * SupervisorJob keeps one failing derived flow from cancelling the others; nothing here
     * cancels this scope.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    fun clear() {
        // Null turns every derived value to null, because each mapping uses a safe call.
        _windowData.value = null
    }

    fun updateWindowData(data: WindowDate) {
        // StateFlow compares by equals, so pushing a snapshot equal to the current one emits
        // nothing.
        _windowData.value = data
    }

    // 麦克风开关
    val micOpenFlow: StateFlow<Boolean?> = windowData.map { it?.micOpen }
        .distinctUntilChanged()
        .stateIn(scope, SharingStarted.Eagerly, null)

    // 是否视觉
    val cvOpenFlow: StateFlow<Boolean?> = windowData.map { it?.cvOpen }
        .distinctUntilChanged()
        .stateIn(scope, SharingStarted.Eagerly, null)

    // 赛博状态
    val cyberStateFlow: StateFlow<Int?> = windowData.map { it?.cyberState }
        .distinctUntilChanged()
        .stateIn(scope, SharingStarted.Eagerly, null)

    // 当前动画
    val animationUrlFlow: StateFlow<String?> = windowData.map { it?.getCurrentAnimation() }
        .distinctUntilChanged()
        .stateIn(scope, SharingStarted.Eagerly, null)

    // 状态图片
    val statusDrawableFlow: StateFlow<Int?> = windowData.map { it?.getStatus() }
        .distinctUntilChanged()
        .stateIn(scope, SharingStarted.Eagerly, null)

    // 状态文本
    val statusTextFlow: StateFlow<String?> = windowData.map { it?.getStatusText() }
        .distinctUntilChanged()
        .stateIn(scope, SharingStarted.Eagerly, null)
}
