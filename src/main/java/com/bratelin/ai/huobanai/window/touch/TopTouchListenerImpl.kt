/*
 * Drags a floating window with the finger once the touch moves past the system touch slop, and
 * treats a short tap as a click. ACTION_DOWN records the finger's raw screen position and the
 * layout's on-screen position. Each ACTION_MOVE places the window at that start position plus the
 * finger's total displacement since the press. Because the displacement is always measured from
 * the press, rounding does not build up across moves. ACTION_UP or ACTION_CANCEL ends the gesture.
 */
package com.bratelin.ai.huobanai.window.touch

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.bratelin.ai.huobanai.ease.window.EasyWindow
import com.bratelin.ai.huobanai.utils.DDLog
import kotlin.math.hypot

class TopTouchListenerImpl(
    private val window: EasyWindow<*>?,
    private val layout: View
) : View.OnTouchListener {

    private var touchSlop: Int = 0          // 初始化为0，表示未初始化
    private var downRawX = 0f
    private var downRawY = 0f
    private var startWindowX = 0
    private var startWindowY = 0
    private var touchMoving = false
    /**
     * Subtracted from the screen Y before the window is moved. It is reset to 0 on every down, so
     * the window Y equals the computed screen Y.
     */
    private var systemUIOffsetY = 0

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (v == null) return false
        if (event == null) return false

        // 使用 View 的 Context 获取 touchSlop
        if (touchSlop == 0) {
            // The slop is read once, from the first view that delivers a touch.
            touchSlop = ViewConfiguration.get(v.context).scaledTouchSlop
            DDLog.d(TAG, "init touchSlop=$touchSlop")
        }

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                val wParams = window?.windowParams
                val loc = IntArray(2)
                layout.getLocationOnScreen(loc)
                systemUIOffsetY = 0
                startWindowX = loc[0]
                startWindowY = loc[1]
                touchMoving = false
                DDLog.d(TAG, "ACTION_DOWN raw=($downRawX,$downRawY) layoutPos=($startWindowX,$startWindowY) params=(${wParams?.x},${wParams?.y}) offsetY=$systemUIOffsetY")
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - downRawX
                val dy = event.rawY - downRawY

                if (!touchMoving) {
                    val distance = hypot(dx, dy)
                    DDLog.d(TAG, "MOVE (pending) dx=$dx dy=$dy distance=$distance slop=$touchSlop")
                    // Below the slop the window stays put, but the event is still consumed. With
                    // slop 8, dx=3 and dy=4 give a distance of 5 and are ignored, while dx=6 and
                    // dy=8 give 10 and start the drag.
                    if (distance < touchSlop) return true
                    touchMoving = true
                    DDLog.d(TAG, "MOVE start drag")
                }

                // dx/dy 是屏幕坐标系的增量，直接加到手指位置（屏幕坐标系的窗口左上角）
                val screenX = (startWindowX + dx).toInt()
                // With the layout at (100, 200) on down, a total displacement of (6, 8) sends the
                // window to (106, 208).
                val screenY = (startWindowY + dy).toInt()
                val windowY = screenY - systemUIOffsetY
                DDLog.d(TAG, "MOVE dragging to screen=($screenX,$screenY) windowY=$windowY dx=$dx dy=$dy offsetY=$systemUIOffsetY")
                window?.setWindowLocation(screenX, windowY)
                return true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                DDLog.d(TAG, "ACTION_UP/CANCEL touchMoving=$touchMoving raw=(${event.rawX},${event.rawY})")
                val wasMoving = touchMoving
                touchMoving = false
                // A gesture that never crossed the slop is reported as a click and returns false.
                // A finished drag consumes the up event.
                return if (!wasMoving) {
                    v.performClick()
                    false
                } else {
                    true
                }
            }
        }
        return false
    }

    companion object {
        private const val TAG = "TopTouchListener"
    }
}
