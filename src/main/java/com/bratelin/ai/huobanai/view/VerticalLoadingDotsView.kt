/*
 * Draws three dots whose size and opacity follow a progress value that an infinite animator sweeps
 * from 0 to DOTS. Visibility changes start the animator or reset it, and onDraw maps each dot's
 * distance from the progress into alpha and radius.
 */
package com.bratelin.ai.huobanai.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.math.abs

/**
 * Three dots stacked top to bottom that pulse one after another from the time the view is shown
 * until it is hidden or [stopAnimations] is called.
 */
class VerticalLoadingDotsView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private var progress = 0f
    /**
     * Covers 0..3 in 900 ms, so each dot leads for about 300 ms.
     */
    private val animator = ValueAnimator.ofFloat(0f, DOTS.toFloat()).apply {
        duration = 900
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            progress = it.animatedValue as Float
            invalidate()
        }
    }

    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        if (isVisible) animator.start() else stopAnimations()
    }

    fun stopAnimations() {
        animator.cancel()
        progress = 0f
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val slot = height.toFloat() / DOTS
        // A full-size dot is half the smaller of width and slot across, so the dots never touch.
        // Example: 20 wide and 90 tall gives slot 30 and radius 5.
        val radius = minOf(width.toFloat(), slot) / 4
        for (i in 0 until DOTS) {
            // The dot nearest the moving progress is the largest and most opaque.
            val near = (1 - abs(progress - i - 0.5f).coerceAtMost(1f))
            // At progress 1.5 the middle dot has near 1, alpha 255 and full radius; the other two
            // have near 0, alpha 102 and 0.7 of the radius.
            paint.alpha = (255 * (0.4f + 0.6f * near)).toInt()
            canvas.drawCircle(width / 2f, slot * (i + 0.5f), radius * (0.7f + 0.3f * near), paint)
        }
    }

    private companion object {
        const val DOTS = 3
    }
}
