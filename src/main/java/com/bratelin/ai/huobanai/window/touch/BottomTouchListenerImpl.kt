/*
 * A touch listener that tells a tap from an upward drag. The press records the raw position; moves
 * past the touch slop turn into dragging and shift layout up with the finger; release or cancel
 * snaps the layout back, and performs a click when no drag happened. window appears only in the
 * log line.
 */
package com.bratelin.ai.huobanai.window.touch

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import com.bratelin.ai.huobanai.ease.window.EasyWindow
import com.bratelin.ai.huobanai.utils.DDLog
import kotlin.math.hypot

/**
 * Swipe up on the bottom bar to close: the layout follows the finger upwards, and a release more
 * than [CLOSE_DISTANCE_DP] above the press calls [onClose].
 */
class BottomTouchListenerImpl(
    private val layout: ViewGroup?,
    private val window: EasyWindow<*>,
    private val onClose: () -> Unit
) : View.OnTouchListener {

    private var touchSlop: Int = 0
    private var downRawY = 0f
    private var downRawX = 0f
    private var touchMoving = false

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (v == null) return false
        if (event == null) return false

        // Read once, from the first view that gets an event.
        if (touchSlop == 0) {
            touchSlop = ViewConfiguration.get(v.context).scaledTouchSlop
        }

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                touchMoving = false
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                val dy = event.rawY - downRawY
                if (!touchMoving) {
                    // The distance counts both axes, so a sideways drift also starts dragging.
                    if (hypot(event.rawX - downRawX, dy) < touchSlop) return true
                    touchMoving = true
                }
                // Clamped at 0, so dragging down leaves the layout in place.
                layout?.translationY = dy.coerceAtMost(0f)
                return true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val dy = event.rawY - downRawY
                val wasMoving = touchMoving
                touchMoving = false
                layout?.translationY = 0f
                // Example: at density 2.75 the threshold is 110 px; releasing 120 px above the
                // press closes, while 100 px only snaps back.
                val closeDistance = CLOSE_DISTANCE_DP * v.resources.displayMetrics.density
                DDLog.d(TAG, "ACTION_UP/CANCEL moving=$wasMoving dy=$dy window=${window.windowTag}")
                if (!wasMoving) {
                    v.performClick()
                    return false
                }
                // A cancel never closes, however far the drag went.
                if (event.actionMasked == MotionEvent.ACTION_UP && dy < -closeDistance) {
                    onClose()
                }
                return true
            }
        }
        return false
    }

    companion object {
        private const val TAG = "BottomTouchListener"
        private const val CLOSE_DISTANCE_DP = 40f
    }
}
