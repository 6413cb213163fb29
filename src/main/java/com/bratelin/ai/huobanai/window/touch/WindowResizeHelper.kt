/*
 * Resizes a floating window from a corner drag, keeping either its top-left or its top-right
 * corner fixed and keeping the initial aspect ratio. ACTION_DOWN stores a ResizeTouchState with
 * the press-time scale, the minimum scale and the layout's screen position. Each ACTION_MOVE
 * recomputes the size from that state and the finger's total displacement. It then writes size,
 * gravity and position into the window parameters, resizes the layout's first child and updates
 * the window. ACTION_UP or ACTION_CANCEL clears the state, so later moves without a new down are
 * not consumed.
 */
package com.bratelin.ai.huobanai.window.touch

import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.bratelin.ai.huobanai.ease.window.EasyWindow
import com.bratelin.ai.huobanai.ext.dpToPx
import com.bratelin.ai.huobanai.ext.setRoundCut

/**
 * 窗口缩放触摸辅助类
 * 
 * 通过改变窗口与内容的大小实现缩放：
 * - 支持左右两个锚点：左边角落（左上锚点）和右边角落（右上锚点）
 * - 起始位置精确等于按压时的大小
 */
class WindowResizeHelper(
    private val initialWidthPx: Int,
    private val initialHeightPx: Int,
    private val minWidthPx: Int,
    private val minHeightPx: Int,
    private val easyWindow: EasyWindow<*>,
    private val layout: View,
    private val webView: View?,
    private val anchor: ResizeAnchor
) : View.OnTouchListener {

    var touchState: ResizeTouchState? = null

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (event == null) return false
        // Every scale below divides by the initial sizes, so non-positive values disable resizing.
        if (initialWidthPx <= 0 || initialHeightPx <= 0) return false

        when (event.actionMasked) {
            // The minimum scale takes the larger ratio so both minimums hold. For a 400x600
            // initial size and a 200x240 minimum, the ratios 0.5 and 0.4 give 0.5.
            MotionEvent.ACTION_DOWN -> {
                // 计算最小缩放比例
                val minScale = maxOf(
                    minWidthPx.toFloat() / initialWidthPx,
                    minHeightPx.toFloat() / initialHeightPx
                )
                // 按压时的缩放 = 当前显示大小 / 默认大小（确保起始位置精确等于按压时的大小）
                val startScale = if (layout.width > 0 && layout.height > 0) {
                    // A layout measured at 200x300 against 400x600 starts at scale 0.5, matching
                    // its size on screen.
                    minOf(
                        layout.width.toFloat() / initialWidthPx,
                        layout.height.toFloat() / initialHeightPx
                    )
                } else {
                    1.0f  // 如果无法获取当前尺寸，使用默认比例
                }

                val wParams = easyWindow.windowParams
                val loc = IntArray(2)
                layout.getLocationOnScreen(loc)
                // Only for a top-left gravity window with nonzero y is the gap between the
                // layout's screen Y and the window's y kept. Later writes of y subtract it.
                val systemUIOffsetY = if (wParams.y != 0 && wParams.gravity == Gravity.TOP or Gravity.LEFT) {
                    loc[1] - wParams.y
                } else {
                    0
                }

                touchState = ResizeTouchState(
                    anchor = anchor,
                    startScale = startScale,
                    downRawX = event.rawX,
                    downRawY = event.rawY,
                    initialWidthPx = initialWidthPx,
                    initialHeightPx = initialHeightPx,
                    minScale = minScale,
                    initialWindowX = loc[0],
                    initialWindowY = loc[1],
                    systemUIOffsetY = systemUIOffsetY
                )
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                val state = touchState ?: return false
                calculateScaleAndApplyAnchor(state, event)
                return true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                v?.performClick()
                touchState = null
                return true
            }
        }
        return false
    }

    /**
     * 计算缩放比例并按锚点应用
     * 
     * 1. 根据锚点位置计算新的内容尺寸：
     *    - 左上锚点：新尺寸 = 当前固定内容尺寸 + 手指偏移
     *    - 右上锚点：新尺寸 = 当前固定内容尺寸 - 手指偏移
     * 2. 根据新尺寸与初始尺寸的比例取较小值作为缩放比例
     * 3. 如果缩放比例小于最小缩放，则保持当前缩放
     * 4. 根据新的缩放比例计算新的窗口和内容尺寸
     * 5. 根据锚点在 startX、startY 的基础上偏移
     * 6. 直接调用 windowParams.x 和 windowParams.y 控制位移
     *
     * @return 新的缩放比例
     */
    private fun calculateScaleAndApplyAnchor(state: ResizeTouchState, event: MotionEvent): Float {
        val dx = event.rawX - state.downRawX
        val dy = event.rawY - state.downRawY

        // 内容初始尺寸（按照起始缩放计算）
        val fixedSizeX = state.initialWidthPx * state.startScale
        val fixedSizeY = state.initialHeightPx * state.startScale

        // 1. 根据锚点位置计算新的内容尺寸：
        val newContentX = when (state.anchor) {
            ResizeAnchor.TOP_LEFT -> {
                // 左上锚点：新尺寸 = 当前固定内容尺寸 + 手指偏移
                fixedSizeX + dx
            }
            ResizeAnchor.TOP_RIGHT -> {
                // 右上锚点：新尺寸 = 当前固定内容尺寸 - 手指偏移
                fixedSizeX - dx
            }
        }

        // The height grows with a downward drag for both anchors. Only the horizontal sign depends
        // on the anchor.
        val newContentY = fixedSizeY + dy

        // 2. 根据新尺寸与初始尺寸的比例取较小值作为缩放比例
        val scaleByX = newContentX / state.initialWidthPx
        val scaleByY = newContentY / state.initialHeightPx
        // Starting from scale 0.5 (200x300), a top-left drag of dx=40 and dy=90 gives 240/400 =
        // 0.6 and 390/600 = 0.65. The smaller value, 0.6, is used, which keeps the aspect ratio.
        val scale = minOf(scaleByX, scaleByY)

        // 3. 如果缩放比例小于最小缩放，则保持当前缩放（不允许缩放到小于最小缩放）
        val newScale = if (scale < state.minScale) {
            // A scale under the minimum falls back to the press-time scale instead of stopping at
            // the minimum. Any scale above 1.0 is capped at the initial size.
            state.startScale
        } else {
            // 限制缩放范围，最大为 1.0（不允许放大超过初始大小）
            scale.coerceIn(state.minScale, 1.0f)
        }

        // 如果缩放没有变化，不更新
        if (newScale == state.startScale) {
            // A scale equal to the press-time scale returns here without touching the window.
            return newScale
        }

        // Continuing the example, scale 0.6 gives a 240x360 window. The conversion to Int
        // truncates fractions.
        val newWidthPx = (state.initialWidthPx * newScale).toInt()
        val newHeightPx = (state.initialHeightPx * newScale).toInt()

        // 5. 根据锚点在 startX、startY 的基础上偏移
        // 使用右上锚点时右上角固定，需按宽度差平移 x
        val windowParams = easyWindow.windowParams
        val newX: Int
        val newY: Int
        when (state.anchor) {
            ResizeAnchor.TOP_LEFT -> {
                newX = state.initialWindowX
                newY = state.initialWindowY
            }
            ResizeAnchor.TOP_RIGHT -> {
                val oldWidthPx = (state.initialWidthPx * state.startScale).toInt()
                // This keeps the right edge fixed. Growing from width 200 to 240 gives offsetX
                // -40, which moves x left by 40 so that x plus width stays the same.
                val offsetX = oldWidthPx - newWidthPx
                newX = state.initialWindowX + offsetX
                newY = state.initialWindowY
            }
        }

        // 根据缩放比例计算新的 width 和 height
        windowParams.width = newWidthPx
        windowParams.height = newHeightPx
        // 把窗口重心设置在左上角
        windowParams.gravity = Gravity.TOP or Gravity.LEFT
        windowParams.x = newX
        windowParams.y = newY - state.systemUIOffsetY
        // The first child is given the window's pixel size, and the layout's own scale is set back
        // to 1 below.
        if (layout is ViewGroup && layout.childCount > 0) {
            val child = layout.getChildAt(0)
            val layoutParams = child.layoutParams
            if (layoutParams != null) {
                if (layoutParams.width != newWidthPx) {
                    layoutParams.width = newWidthPx
                }
                if (layoutParams.height != newHeightPx) {
                    layoutParams.height = newHeightPx
                }
                child.layoutParams = layoutParams
            }
        }

        // 更新窗口
        easyWindow.update()
        // After the window update, the rounded 16dp clip on the web view is reapplied in a later
        // pass of its message queue.
        webView?.post {
            webView.setRoundCut(16f.dpToPx)
        }
        layout.scaleX = 1.0F
        layout.scaleY = 1.0F
        return newScale
    }

}
