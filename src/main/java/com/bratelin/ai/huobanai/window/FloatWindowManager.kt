/*
 * Coordinates the head, game and game-details floating windows, each built lazily on first use,
 * and tracks which one is active so that only its animations or web view run. Each show method
 * pauses the previously active window, resumes the target, records the target as active and then
 * displays it. The other methods pass refresh, item-adding and cache-clearing calls on to the
 * windows.
 */
package com.bratelin.ai.huobanai.window

import com.bratelin.ai.huobanai.model.ArticleBean
import com.bratelin.ai.huobanai.utils.FlutterCommunicationManager

// 1. 悬浮窗管理主类
// 2. 提供统一的窗口生命周期管理
class FloatWindowManager {

    // 窗口延迟初始化
    private val gameWindow by lazy { GameWindow(this) }
    private val headWindow by lazy { HeadWindow(this) }
    /**
     * Each window gets this manager. Accessing a property creates its window, so
     * pauseAllAnimations or clearAllCache will build all three.
     */
    private val gameDetailsWindow by lazy { GameDetailsWindow(this) }

    // 隐藏游戏详情窗口的URL
    var lastHiddenGameDetailsUrl: String? = null

    // 当前活跃窗口类型
    private var currentActiveWindow: ActiveWindow = ActiveWindow.NONE
    /**
     * NONE holds before any window is shown and after clearAllCache, and the pause and resume
     * switches do nothing for it.
     */
    enum class ActiveWindow { NONE, HEAD, GAME, GAME_DETAILS }

    /** 暂停非活跃窗口动画 */
    private fun pauseInactiveWindowAnimations(window: ActiveWindow) {
        // 暂停当前活跃窗口
        when (currentActiveWindow) {
            // This reads the window that was active before the show method reassigns
            // currentActiveWindow.
            ActiveWindow.HEAD -> headWindow.pauseAnimations()
            ActiveWindow.GAME -> gameWindow.pauseAnimations()
            ActiveWindow.GAME_DETAILS -> gameDetailsWindow.pauseWebView()
            else -> Unit
        }
        // 恢复目标窗口
        when (window) {
            ActiveWindow.HEAD -> headWindow.resumeAnimations()
            ActiveWindow.GAME -> gameWindow.resumeAnimations()
            ActiveWindow.GAME_DETAILS -> gameDetailsWindow.resumeWebView()
            else -> Unit
        }
    }

    /** 统一窗口交互接口(通过通道去调用Flutter) */
    fun sendWindowFlutter(type: String, data: Map<String, Any> = emptyMap()) {
        // Flutter receives a map of the form {"type": type, "data": data}, sent on the "window"
        // channel, and data is empty when it is not given.
        FlutterCommunicationManager.sendMessageToFlutter("window", mapOf("type" to type,"data" to data))
    }

    // 添加新元素到 RecyclerView
    fun addItemsToRecyclerView(newItems: List<ArticleBean>) {
        gameWindow.addItemsToRecyclerView(newItems)
    }

    /** 清除所有悬浮窗缓存 */
    fun clearAllCache() {
        gameWindow.clearCache()
        headWindow.clearCache()
        // The details window is destroyed rather than cleared, and the active window goes back to
        // NONE, so resumeCurrentWindowAnimations then does nothing.
        gameDetailsWindow.destroyWindow()
        lastHiddenGameDetailsUrl = null
        currentActiveWindow = ActiveWindow.NONE
    }

    /** 暂停所有窗口动画 */
    fun pauseAllAnimations() {
        headWindow.pauseAnimations()
        gameWindow.pauseAnimations()
        gameDetailsWindow.pauseWebView()
    }

    // 公开刷新游戏标题方法
    fun refreshGameTitle() {
        gameWindow.refreshGameTitle()
    }

    // 公开刷新游戏窗口方法
    fun refreshGameWindow() {
        gameWindow.refreshGameWindow()
    }

    // 公开刷新头部窗口方法
    fun refreshHeadWindow() {
        headWindow.refreshHeadWindow()
    }

    // 公开刷新 RecyclerView 方法
    fun refreshRecyclerView() {
        gameWindow.refreshRecyclerView()
    }

    // 公开刷新窗口方法(头部+游戏窗口)
    fun refreshWindow() {
        refreshHeadWindow()
        refreshGameWindow()
    }

    /** 恢复当前窗口动画 */
    fun resumeCurrentWindowAnimations() {
        // After pauseAllAnimations, this resumes only the window recorded as active.
        when (currentActiveWindow) {
            ActiveWindow.HEAD -> headWindow.resumeAnimations()
            ActiveWindow.GAME -> gameWindow.resumeAnimations()
            ActiveWindow.GAME_DETAILS -> gameDetailsWindow.resumeWebView()
            else -> Unit
        }
    }

    // 显示网址窗口
    fun showGameDetailsWindow(url: String) {
        val window = ActiveWindow.GAME_DETAILS
        pauseInactiveWindowAnimations(window)
        // The assignment must come after the pause call, which reads the old value. Going from
        // HEAD to GAME_DETAILS, for example, pauses the head and resumes the details.
        currentActiveWindow = window
        gameDetailsWindow.showGameDetailsWindow(url)
        // A page created just now did not exist for the resume above; the JavaScript timers are
        // process-wide and may still be paused by a page destroyed since.
        gameDetailsWindow.resumeWebView()
    }

    // 显示游戏窗口
    fun showGameWindow() {
        val window = ActiveWindow.GAME
        // If GAME is already active, its animations are paused and then resumed at once.
        pauseInactiveWindowAnimations(window)
        currentActiveWindow = window
        gameWindow.showGameWindow()
    }

    // 显示头部窗口
    fun showHeadWindow() {
        val window = ActiveWindow.HEAD
        pauseInactiveWindowAnimations(window)
        currentActiveWindow = window
        headWindow.showHeadWindow()
    }

}
