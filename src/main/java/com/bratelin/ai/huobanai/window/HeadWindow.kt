/*
 * Runs the floating head window: it finds or creates one window by tag, looks up its views once,
 * and keeps them in step with four shared state flows. Each combined state goes either to the full
 * round bubble or to a narrow edge strip, depending on headSide. Dragging the window to an edge
 * updates headSide, which triggers a full refresh and a fresh collector. Remembered image URLs and
 * drawable ids stop Glide from reloading the same image. Pause and resume act on the kept Glide
 * targets and wave views, and clearCache drops all of this state.
 */
package com.bratelin.ai.huobanai.window

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bratelin.ai.huobanai.DouDouApp
import com.bratelin.ai.huobanai.R
import com.bratelin.ai.huobanai.constant.EventUtils
import com.bratelin.ai.huobanai.ease.window.EasyWindow
import com.bratelin.ai.huobanai.ease.window.EasyWindowManager
import com.bratelin.ai.huobanai.ext.gone
import com.bratelin.ai.huobanai.ext.viewCircle
import com.bratelin.ai.huobanai.ext.visible
import com.bratelin.ai.huobanai.utils.DDLog
import com.bratelin.ai.huobanai.view.AudioWaveView
import com.bratelin.ai.huobanai.view.PausableAnimatedImageViewTarget
import com.bratelin.ai.huobanai.view.VerticalAudioWaveView
import com.bratelin.ai.huobanai.view.VerticalLoadingDotsView
import com.bratelin.ai.huobanai.window.touch.NewMovingWindowDraggableRule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import kotlinx.coroutines.SupervisorJob

/**
 * The manager is used only by the click handlers, which ask it which game window to reopen.
 */
class HeadWindow(val manager: FloatWindowManager) {

    companion object {
        /**
         * The head window is looked up by this tag in EasyWindowManager everywhere, so only one
         * head window is reused across calls to showHeadWindow.
         */
        const val headTag = "head_tag"
    }

    /**
     * These Glide targets are kept after a load so that pause, resume and stopAndClear can reach
     * the animated drawable later; each new load into a view replaces its target.
     */
    private var headImgTarget: PausableAnimatedImageViewTarget? = null
    private var statusImgTarget: PausableAnimatedImageViewTarget? = null
    private var sildStatusImgTarget: PausableAnimatedImageViewTarget? = null

    /**
     * This is the edge the window is attached to; DEFAULT means the free-floating bubble. It is
     * set by the side-attach listener and read on every state update.
     */
    var headSide: NewMovingWindowDraggableRule.Side = NewMovingWindowDraggableRule.Side.DEFAULT

    /**
     * Updates touch views, so they run on Main. Under a SupervisorJob, a child that fails does not
     * cancel the scope, so collection can still be launched again later.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * Only one collector runs at a time, because startCollectingFlows cancels this job before
     * launching a new one.
     */
    private var collectJob: Job? = null

    /**
     * This is one snapshot of the four combined flows. Data-class equality lets
     * distinctUntilChanged drop an emission whose four values all equal the previous one.
     */
    data class HeadWindowState(
        val animationUrl: String?,
        val cyberState: Int?,
        val micOpen: Boolean?,
        val statusDrawable: Int?
    )

    /**
     * Each field is nullable because findViewById returns null when the id is missing from the
     * inflated layout, so every use goes through a safe call.
     */
    data class HeadWindowViews(
        val floatGroup: ConstraintLayout?,
        val headImg: ImageView?,
        val maskGroup: Group?,
        val maskWidget: ImageView?,
        val maskBg: ImageView?,
        val statusImg: ImageView?,
        val errorStatusImg: ImageView?,
        val audioWaveView: AudioWaveView?,
        val audioGroup: Group?,
        val sildLayout: ConstraintLayout?,
        val sildImg: ImageView?,
        val sildStatusImg: ImageView?,
        val sildLoadingView: VerticalLoadingDotsView?,
        val sildAudioView: VerticalAudioWaveView?
    )

    /**
     * This is null until cacheViews finds the window, and clearCache sets it back to null.
     */
    private var cachedViews: HeadWindowViews? = null

    /**
     * These hold the last image loaded into each slot, so an update carrying the same value skips
     * the Glide reload; refreshHeadWindow clears them to force a reload.
     */
    private var lastAnimationUrl: String? = null
    private var lastStatusDrawableId: Int? = null
    private var lastSideStatusDrawableId: Int? = null

    private fun cacheViews() {
        // Nothing is cached if the window does not exist yet or has no root layout. In that case
        // startCollectingFlows and refreshHeadWindow return without doing anything.
        val window = EasyWindowManager.findWindowInstanceByTag(headTag) ?: return
        if (window.rootLayout == null) return
        // Only the first successful call looks up the views; later calls keep the same instance
        // until clearCache nulls it.
        if (cachedViews == null) {
            cachedViews = HeadWindowViews(
                floatGroup = window.rootLayout?.findViewById(R.id.floatGroup),
                headImg = window.rootLayout?.findViewById(R.id.headView),
                maskGroup = window.rootLayout?.findViewById(R.id.maskGroup),
                maskWidget = window.rootLayout?.findViewById(R.id.maskWidget),
                maskBg = window.rootLayout?.findViewById(R.id.maskBg),
                statusImg = window.rootLayout?.findViewById(R.id.statusImg),
                errorStatusImg = window.rootLayout?.findViewById(R.id.errorStatusImg),
                audioWaveView = window.rootLayout?.findViewById(R.id.audioWaveView),
                audioGroup = window.rootLayout?.findViewById(R.id.audioGroup),
                sildLayout = window.rootLayout?.findViewById(R.id.sildLayout),
                sildImg = window.rootLayout?.findViewById(R.id.imgSild),
                sildStatusImg = window.rootLayout?.findViewById(R.id.imgSildStatus),
                sildLoadingView = window.rootLayout?.findViewById(R.id.pulseView),
                sildAudioView = window.rootLayout?.findViewById(R.id.verticalAudioWaveView)
            )
        }
    }

    /**
     * Sends a model-touch analytics event with the touched area and action as parameters.
     */
    private fun sendModelTouchEvent(touchArea: String, action: String) {
        EventUtils.sendEvent(
            EventUtils.modelTouch,
            mapOf("touch_area" to touchArea, "key" to action)
        )
    }

    private fun startCollectingFlows() {
        // Without cached views no collector is started, so state changes are not shown until views
        // exist.
        val views = cachedViews ?: return

        collectJob?.cancel()
        collectJob = scope.launch {
            // combine emits only after each of the four flows has emitted once, then again on any
            // change, always with the latest value of each. For example, a micOpen change alone
            // yields a new state with the other three values unchanged.
            combine(
                    WindowDataStateManager.animationUrlFlow,
                    WindowDataStateManager.cyberStateFlow,
                    WindowDataStateManager.micOpenFlow,
                    WindowDataStateManager.statusDrawableFlow
                ) { animationUrl, cyberState, micOpen, statusDrawable ->
                    HeadWindowState(animationUrl, cyberState, micOpen, statusDrawable)
                }
            .distinctUntilChanged().collect { state ->
                updateHeadWindowUI(views, state)
            }
        }
    }

    private fun updateHeadWindowUI(views: HeadWindowViews, state: HeadWindowState) {
        // In edge mode only cyberState and micOpen matter; animationUrl and statusDrawable are
        // ignored there.
        if (headSide == NewMovingWindowDraggableRule.Side.DEFAULT) {
            updateDefaultModeUI(views, state)
        } else {
            updateSideLayout(state.cyberState, state.micOpen)
        }
    }

    private fun updateDefaultModeUI(views: HeadWindowViews, state: HeadWindowState) {

        // A null URL keeps the current head image, and a URL equal to the last one skips the
        // reload.
        if (state.animationUrl != null && state.animationUrl != lastAnimationUrl) {
            lastAnimationUrl = state.animationUrl
            views.headImg?.let { headImg ->
                headImgTarget = PausableAnimatedImageViewTarget(headImg)
                // Loads through the application context, so the request is not tied to an
                // activity. On failure it falls back to the plugin's default image, and DATA keeps
                // the source bytes in the disk cache.
                Glide.with(DouDouApp.application!!)
                    .asDrawable()
                    .load(state.animationUrl)
                    .error(FlutterWindowPlugin.windowData?.defaultImg ?: "")
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .into(headImgTarget!!)
            }
        }

        // Mask: controlled by cyberState + micOpen
        val hideMask = state.cyberState != CyberState.idle && state.micOpen != false
        // A null micOpen counts as open. For example, saying with mic null hides the mask. Idle
        // shows the mask with the insufficient-duration icon and the error image. A non-idle state
        // with mic false shows the mask with the handset-off icon.
        if (hideMask) {
            views.maskGroup?.gone()
            views.errorStatusImg?.gone()
        } else {
            views.maskGroup?.visible()
            if (state.cyberState == CyberState.idle) {
                views.errorStatusImg?.visible()
                views.maskWidget?.setImageResource(R.drawable.ic_insufficient_call_duration)
            } else {
                views.errorStatusImg?.gone()
                views.maskWidget?.setImageResource(R.drawable.icon_rtc_handset_off_float_normal)
            }
        }

        // StatusImg: controlled by micOpen + statusDrawable
        val micClosed = state.micOpen == false
        // With the mic explicitly off, the status image and the whole audio wave are hidden.
        if (micClosed) {
            views.statusImg?.gone()
            views.audioWaveView?.gone()
            views.audioGroup?.gone()
            views.audioWaveView?.setPlayingStatus(false)
        } else if (state.statusDrawable == null) {
            // With no status image, the audio wave takes its place. The wave animates only while
            // saying, and its group is shown for any non-idle state.
            views.statusImg?.gone()
            // AudioGroup: cyberState 0时隐藏，否则显示
            if (state.cyberState != CyberState.idle) {
                views.audioGroup?.visible()
            } else {
                views.audioGroup?.gone()
            }
            views.audioWaveView?.visible()
            views.audioWaveView?.setPlayingStatus(state.cyberState == CyberState.saying)
        } else {
            // The same drawable id reuses the existing target and only resumes its animation
            // instead of loading again.
            if (state.statusDrawable != lastStatusDrawableId) {
                lastStatusDrawableId = state.statusDrawable
                views.statusImg?.let { statusImg ->
                    statusImg.visible()
                    statusImgTarget = PausableAnimatedImageViewTarget(statusImg)
                    Glide.with(DouDouApp.application!!)
                        .asDrawable()
                        .load(state.statusDrawable)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(statusImgTarget!!)
                }
            } else {
                views.statusImg?.visible()
                statusImgTarget?.resumeAnimation()
            }

            // The status image and the audio wave are exclusive, so the wave is hidden and stopped
            // whenever a status image is shown.
            views.audioWaveView?.gone()
            views.audioGroup?.gone()
            views.audioWaveView?.setPlayingStatus(false)
        }
    }

    /**
     * Works out the edge strip's icon or wave from cyberState and micOpen alone, using the views
     * cached for the window.
     */
    private fun updateSideLayout(cyberState: Int?, micOpen: Boolean?) {
        val views = cachedViews ?: return

        // 根据状态确定drawable
        val statusDrawableId: Int? = when {
            // The first matching branch wins, so mic off overrides any state. Saying and singing
            // give null, which means the wave is shown. Idle, null and unknown states fall back to
            // the arrow; for example, thinking with mic null gives clouds.
            micOpen == false -> R.drawable.ic_arrow_right
            cyberState == CyberState.listening -> R.drawable.listening
            cyberState == CyberState.thinking -> R.drawable.clouds
            cyberState == CyberState.saying || cyberState == CyberState.singing -> null
            else -> R.drawable.ic_arrow_right
        }

        // 判断是否显示音频波形
        val showAudioWave = micOpen != false && (cyberState == CyberState.saying || cyberState == CyberState.singing)

        // The loading dots are always hidden and stopped here, whatever the state.
        views.sildLoadingView?.gone()
        views.sildLoadingView?.stopAnimations()

        if (showAudioWave) {
            views.sildStatusImg?.gone()
            views.sildAudioView?.visible()
            views.sildAudioView?.setPlayingStatus(true)
        } else {
            views.sildAudioView?.gone()
            views.sildAudioView?.setPlayingStatus(false)
            views.sildStatusImg?.visible()

            // Glide loads only when the id changes. For example, listening followed by listening
            // keeps the current target and only resumes it.
            if (statusDrawableId != null && statusDrawableId != lastSideStatusDrawableId) {
                lastSideStatusDrawableId = statusDrawableId
                views.sildStatusImg?.let { sildStatusImg ->
                    sildStatusImg.scaleX = if(cyberState == CyberState.listening && headSide == NewMovingWindowDraggableRule.Side.RIGHT) -1f else 1f
                    sildStatusImgTarget = PausableAnimatedImageViewTarget(sildStatusImg)
                    Glide.with(DouDouApp.application!!)
                        .asDrawable()
                        .load(statusDrawableId)
                        .into(sildStatusImgTarget!!)
                }
            } else if (statusDrawableId != null) {
                views.sildStatusImg?.let {
                    it.scaleX = if(cyberState == CyberState.listening && headSide == NewMovingWindowDraggableRule.Side.RIGHT) -1f else 1f
                }
                sildStatusImgTarget?.resumeAnimation()
            }
        }
    }

    /**
     * Cancels collection and drops the cached views, remembered ids and Glide targets. The next
     * showHeadWindow finds the views again through cacheViews.
     */
    fun clearCache() {
        collectJob?.cancel()
        collectJob = null
        cachedViews = null
        headSide = NewMovingWindowDraggableRule.Side.DEFAULT
        lastAnimationUrl = null
        lastStatusDrawableId = null
        lastSideStatusDrawableId = null
        headImgTarget?.stopAndClear()
        headImgTarget = null
        statusImgTarget?.stopAndClear()
        statusImgTarget = null
        sildStatusImgTarget?.stopAndClear()
        sildStatusImgTarget = null
    }

    /**
     * Stops every animation without changing what is visible; resumeAnimations restarts them from
     * the current state.
     */
    fun pauseAnimations() {
        headImgTarget?.pauseAnimation()
        statusImgTarget?.pauseAnimation()
        sildStatusImgTarget?.pauseAnimation()
        cachedViews?.audioWaveView?.setPlayingStatus(false)
        cachedViews?.sildAudioView?.setPlayingStatus(false)
        cachedViews?.sildLoadingView?.stopAnimations()
    }

    /**
     * Reads the current windowData value directly instead of waiting for the combined flow. In
     * default mode the wave restarts only for saying, matching updateDefaultModeUI; for example,
     * singing leaves it stopped there, while in edge mode saying or singing both restart the strip
     * wave.
     */
    fun resumeAnimations() {
        headImgTarget?.resumeAnimation()
        statusImgTarget?.resumeAnimation()
        sildStatusImgTarget?.resumeAnimation()

        val windowData = WindowDataStateManager.windowData.value

        if (headSide == NewMovingWindowDraggableRule.Side.DEFAULT) {
            if (windowData?.cyberState == CyberState.saying && windowData.micOpen != false) {
                cachedViews?.audioWaveView?.setPlayingStatus(true)
            }
        } else {
            if (windowData?.cyberState == CyberState.saying || windowData?.cyberState == CyberState.singing) {
                if (windowData?.micOpen != false) {
                    cachedViews?.sildAudioView?.setPlayingStatus(true)
                }
            }
        }
    }

    /**
     * Rebuilds the whole UI from a snapshot of windowData instead of a flow emission. It needs
     * both cached views and the tagged window, and returns otherwise.
     */
    fun refreshHeadWindow() {
        val views = cachedViews ?: return
        val window = EasyWindowManager.findWindowInstanceByTag(headTag) ?: return
        val windowData = WindowDataStateManager.windowData.value

        DDLog.d("HeadWindow", "refreshHeadWindow: headSide=$headSide")

        if (headSide == NewMovingWindowDraggableRule.Side.DEFAULT) {
            // 隐藏侧边窗口
            views.sildLayout?.gone()
            views.floatGroup?.visible()

            // 重置状态并更新
            lastAnimationUrl = null
            lastStatusDrawableId = null

            // Because lastAnimationUrl was just cleared, the current animation is always reloaded
            // here when present.
            if (views.headImg != null) {
                val animationUrl = windowData?.getCurrentAnimation()
                if (animationUrl != null) {
                    lastAnimationUrl = animationUrl
                    headImgTarget = PausableAnimatedImageViewTarget(views.headImg)
                    Glide.with(DouDouApp.application!!)
                        .asDrawable()
                        .load(animationUrl)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .into(headImgTarget!!)
                }
            }

            val cyberState = windowData?.cyberState
            val micOpen = windowData?.micOpen
            val hideMask = cyberState != CyberState.idle && micOpen != false

            // Applies the same mask rule as updateDefaultModeUI, using the snapshot's cyberState
            // and micOpen.
            if (hideMask) {
                views.maskGroup?.gone()
            } else {
                views.maskGroup?.visible()

                if (cyberState == CyberState.idle) {
                    views.errorStatusImg?.visible()
                    views.maskWidget?.setImageResource(R.drawable.ic_insufficient_call_duration)
                } else {
                    views.errorStatusImg?.gone()
                    views.maskWidget?.setImageResource(R.drawable.icon_rtc_handset_off_float_normal)
                }
            }

            // ========== StatusImg 逻辑 ==========
            // StatusImg: micOpen == false 时隐藏，否则根据 status 决定显示状态图片或音频波形
            if (views.statusImg != null) {
                if (micOpen == false) {
                    views.statusImg.gone()
                } else {
                    views.statusImg.visible()
                    // The status drawable comes from windowData.getStatus() here rather than from
                    // the statusDrawable flow.
                    val statusDrawableId = windowData?.getStatus()

                    if (statusDrawableId == null) {
                        // status为空，隐藏StatusImg
                        statusImgTarget?.pauseAnimation()
                        // AudioGroup: cyberState 0时隐藏，否则显示
                        if (cyberState != CyberState.idle) {
                            views.audioGroup?.visible()
                        } else {
                            views.audioGroup?.gone()
                        }
                        views.statusImg.gone()
                        // AudioWaveView: 根据cyberState判断是否播放动画
                        views.audioWaveView?.visible()
                        views.audioWaveView?.setPlayingStatus(cyberState == CyberState.saying)
                    } else {
                        // 有状态图片，显示StatusImg
                        views.audioWaveView?.gone()
                        views.audioGroup?.gone()
                        views.audioWaveView?.setPlayingStatus(false)
                        lastStatusDrawableId = statusDrawableId
                        views.statusImg.visible()
                        statusImgTarget = PausableAnimatedImageViewTarget(views.statusImg)
                        Glide.with(DouDouApp.application!!)
                            .asDrawable()
                            .load(statusDrawableId)
                            .diskCacheStrategy(DiskCacheStrategy.DATA)
                            .into(statusImgTarget!!)
                    }
                }
            }
        } else {
            // 显示侧边窗口
            views.sildLayout?.visible()
            // In edge mode the bubble group is hidden and its animations paused, so only the strip
            // is shown.
            views.floatGroup?.gone()

            // 暂停默认模式的动画
            statusImgTarget?.pauseAnimation()
            headImgTarget?.pauseAnimation()

            // 重置状态并更新侧边栏UI
            lastSideStatusDrawableId = null

            // The remembered side id was cleared just above, so the strip icon reloads with the
            // flip for the current edge.
            updateSideLayout(windowData?.cyberState, windowData?.micOpen)

            // 根据贴边方向设置侧边栏的约束和背景
            when (headSide) {
                // In ConstraintLayout.LayoutParams, 0 is the parent id and -1 is unset, so the
                // strip image is pinned to the parent's start edge here; the RIGHT case pins it to
                // the end edge instead.
                NewMovingWindowDraggableRule.Side.LEFT -> {
                    views.sildImg?.let {
                        val params = it.layoutParams as? ConstraintLayout.LayoutParams
                        params?.startToStart = 0
                        params?.endToEnd = -1
                        it.layoutParams = params
                    }
                    // Each edge gets its own strip background drawable, set through the window by
                    // view id.
                    window.setImageDrawableByImageView(R.id.imgSild, R.drawable.slid_bg)
                }

                NewMovingWindowDraggableRule.Side.RIGHT -> {
                    views.sildImg?.let {
                        val params = it.layoutParams as? ConstraintLayout.LayoutParams
                        params?.startToStart = -1
                        params?.endToEnd = 0
                        it.layoutParams = params
                    }
                    window.setImageDrawableByImageView(R.id.imgSild, R.drawable.slid_right_bg)
                }

                else -> {}
            }
        }
    }

    /**
     * Hides every EasyWindow first, so only the head window ends up visible.
     */
    fun showHeadWindow() {
        // 先隐藏所有窗口
        val allWindows = EasyWindowManager.getAllWindowInstance()
        for (window in allWindows) {
            window.setWindowViewVisibility(View.GONE)
        }
        var headWindow = EasyWindowManager.findWindowInstanceByTag(headTag)
        // The window, its drag rule and its click handlers are created only when no tagged window
        // exists; later calls reuse them.
        if (headWindow == null) {
            val application = DouDouApp.application
            if (application != null) {
                headWindow = EasyWindow.with(application)
                headWindow.setContentView(R.layout.floating_window_layout)
                val headImg = headWindow.rootLayout?.findViewById<ImageView>(R.id.headView)
                val sildLayout = headWindow.rootLayout?.findViewById<ConstraintLayout>(R.id.sildLayout)
                val sildImg = headWindow.rootLayout?.findViewById<ImageView>(R.id.imgSild)
                val maskBg = headWindow.rootLayout?.findViewById<ImageView>(R.id.maskBg)
                val statusImg = headWindow.rootLayout?.findViewById<ImageView>(R.id.statusImg)
                headWindow.setWindowLocation(50, 100)
                // These three views are made circular.
                headImg?.viewCircle()
                maskBg?.viewCircle()
                statusImg?.viewCircle()
                val rule = NewMovingWindowDraggableRule()
                // The listener runs on every attach. The event is sent only when the side actually
                // changes, and its area label is the mode being left: the strip when returning to
                // DEFAULT, the bubble otherwise. It then refreshes and restarts collection so the
                // next update uses the new mode.
                rule.setOnSideAttachListener { side ->
                    if (side != headSide) {
                        if (side == NewMovingWindowDraggableRule.Side.DEFAULT) {
                            sendModelTouchEvent("mobile贴边条", "拖动")
                        } else {
                            sendModelTouchEvent("mobile悬浮球", "拖动")
                        }
                    }
                    headSide = side
                    refreshHeadWindow()
                    startCollectingFlows()
                }
                headWindow.setWindowDraggableRule(rule)
                headWindow.setWindowDuration(0)
                headWindow.setWindowTag(headTag)

                // Clicking the bubble or the strip reopens the game details window if the manager
                // still holds a URL from when it was hidden, or the game window otherwise. Only
                // this bubble handler sends a click event.
                headWindow.setOnClickListenerByView(R.id.floatGroup) { _, _ ->
                    if (headSide == NewMovingWindowDraggableRule.Side.DEFAULT) {
                        sendModelTouchEvent("mobile悬浮球", "点击")
                    } else {
                        sendModelTouchEvent("mobile贴边条", "点击")
                    }

                    val lastDetails = manager.lastHiddenGameDetailsUrl
                    if (lastDetails.isNullOrEmpty()) {
                        manager.showGameWindow()
                    } else {
                        manager.showGameDetailsWindow(lastDetails)
                    }
                }
                headWindow.setOnClickListenerByView(R.id.sildLayout) { _, _ ->
                    val lastDetails = manager.lastHiddenGameDetailsUrl
                    if (lastDetails.isNullOrEmpty()) {
                        manager.showGameWindow()
                    } else {
                        manager.showGameDetailsWindow(lastDetails)
                    }
                }
            }
        }

        // cacheViews must run before the other two calls, because both return early when no views
        // are cached.
        cacheViews()
        startCollectingFlows()
        refreshHeadWindow()

        // A window hidden by the loop above only needs its view made visible again; otherwise
        // show() is called, as for a newly created window.
        if (headWindow?.getWindowViewVisibility() == View.GONE) {
            headWindow?.setWindowViewVisibility(View.VISIBLE)
        } else {
            headWindow?.show()
        }
    }
}
