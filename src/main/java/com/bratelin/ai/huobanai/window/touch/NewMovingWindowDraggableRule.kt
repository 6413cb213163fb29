/*
 * Moves a floating window with the finger and, on release after a real drag, snaps it to the left
 * or right screen edge when it ends within the threshold of that edge. onDragWindow records the
 * down point, repositions the window on each move, and hands off to handleAttachAnimation on up or
 * cancel. The snap runs through startAttachAnimation, whose end reports the chosen side to the
 * registered listener. targetSide and attachAnimator are shared between the touch path and the
 * animation, so a new touch-down resets the side and cancels any snap in progress.
 */
package com.bratelin.ai.huobanai.window.touch

import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import com.bratelin.ai.huobanai.ease.window.EasyWindow
import com.bratelin.ai.huobanai.ease.window.draggable.AbstractWindowDraggableRule

class NewMovingWindowDraggableRule : AbstractWindowDraggableRule() {

    companion object {
        private const val TAG = "NewMovingWindowDrag"
    }

    /** 贴边方向（左侧、右侧或未贴边） */
    enum class Side {
        LEFT, RIGHT, DEFAULT
    }

    /** 贴边触发阈值（单位 px）：松手时 x ≤ attachThreshold 贴左，右边缘 ≥ 屏幕宽 - attachThreshold 贴右 */
    private val attachThreshold: Float = 10f

    // 手指按下时的坐标（相对于外挂 View 的坐标系）
    private var downX = 0f
    private var downY = 0f
    private var downRawX = 0f
    private var downRawY = 0f

    // 标记是否正在移动外挂 View
    private var moving = false

    // 监听贴边状态变化
    private var sideListener: ((Side) -> Unit)? = null


    private var targetSide: Side = Side.DEFAULT

    private var attachAnimator: ValueAnimator? = null

    override fun isTouchMoving(): Boolean {
        return moving
    }

    override fun onDragWindow(
        easyWindow: EasyWindow<*>,
        windowRootLayout: ViewGroup,
        event: MotionEvent
    ): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                downRawX = event.rawX
                downRawY = event.rawY
                moving = false
                targetSide = Side.DEFAULT // 重置贴边方向
                // A snap still running stops here; its end reports DEFAULT at once.
                attachAnimator?.cancel()
            }

            MotionEvent.ACTION_MOVE -> {
                // Subtracting the invisible offsets and the down point keeps the finger at the
                // same spot inside the window. For example, rawX 500, invisible width 0 and downX
                // 40 put the window at x 460.
                val wx = event.rawX - getWindowInvisibleWidth()
                val wy = event.rawY - getWindowInvisibleHeight()
                var x = wx - downX
                var y = wy - downY
                // 是否支持拖动到屏幕之外
                if (!isSupportMoveOffScreen()) {
                    // Only the left and top are clamped; right and bottom overflow is not limited
                    // by this rule.
                    if (x < 0f) x = 0f
                    if (y < 0f) y = 0f
                }
                updateLocation(x, y)

                if (!moving) {
                    // moving flips once the finger passes isFingerMove's check against the down
                    // point, and stays true until release.
                    if (isFingerMove(downRawX, event.rawX, downRawY, event.rawY)) {
                        moving = true
                    }
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Only a real drag snaps, so a release without movement leaves both the window and
                // the listener untouched.
                if (moving) {
                    handleAttachAnimation()
                }
                moving = false
            }
        }

        return moving
    }

    /** 控制单边贴边 & 回弹动画 */
    private fun handleAttachAnimation() {
        val currentX = getViewOnScreenX()
        val screenWidth = getWindowWidth()
        val windowRootViewWidth = getWindowViewWidth()
        val windowInvisibleWidth = getWindowInvisibleWidth()
        targetSide = when {
            currentX <= attachThreshold -> Side.LEFT
            // With screen 1080, view width 200 and threshold 10, currentX 875 gives a right edge
            // of 1075, which is at least 1070, so the side is RIGHT. currentX 5 gives LEFT.
            currentX + windowRootViewWidth >= screenWidth - attachThreshold -> Side.RIGHT
            else -> Side.DEFAULT
        }

        when (targetSide) {
            Side.LEFT -> {
                startAttachAnimation(currentX.toFloat(), 0f)
            }

            Side.RIGHT -> {
                val endX = (screenWidth - windowRootViewWidth - windowInvisibleWidth).toFloat()
                // endX goes negative when the view plus invisible width exceeds the screen;
                // clamping to 0 keeps the snap target from going negative.
                val validEndX = if (endX < 0) 0f else endX
                startAttachAnimation(currentX.toFloat(), validEndX)
            }

            Side.DEFAULT -> {
                // No animation runs for DEFAULT, so the listener hears it at once.
                sideListener?.invoke(targetSide)
            }
        }
    }

    /** 启动回弹动画 */
    fun startAttachAnimation(startX: Float, endX: Float) {
        // Y is read once before the animation, so the snap moves only horizontally.
        val currentY = getViewOnScreenY()
        attachAnimator = ValueAnimator.ofFloat(startX, endX).apply {
            duration = 300
            interpolator = DecelerateInterpolator()

            addUpdateListener { anim ->
                val x = anim.animatedValue as Float

                updateLocation(x, currentY.toFloat())
            }

            addListener(object : android.animation.Animator.AnimatorListener {
                override fun onAnimationStart(animation: android.animation.Animator) {}
                override fun onAnimationCancel(animation: android.animation.Animator) {}
                override fun onAnimationRepeat(animation: android.animation.Animator) {}
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    // targetSide is read at end time, so a touch-down that cancels the animation
                    // reports DEFAULT.
                    sideListener?.invoke(targetSide)
                }
            })

            start()
        }
    }

    /** 设置贴边状态监听回调 */
    fun setOnSideAttachListener(listener: (Side) -> Unit) {
        this.sideListener = listener
    }
}
