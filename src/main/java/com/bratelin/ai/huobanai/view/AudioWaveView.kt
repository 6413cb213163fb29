/*
 * Draws BARS round-capped lines whose lengths follow a sine wave driven by one infinite animator.
 * setPlayingStatus starts or cancels the animator, each tick stores the phase and redraws, and
 * onDraw turns the phase into a level per bar. Detaching forces the not-playing state, so a
 * reattached view stays still until setPlayingStatus(true) is called again.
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
import kotlin.math.sin

/**
 * A few rounded bars side by side (stacked when [vertical]) whose lengths wave while playing and
 * rest short when not.
 */
open class AudioWaveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    private val vertical: Boolean = false
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeCap = Paint.Cap.ROUND
    }
    private var phase = 0f
    private var playing = false
    /**
     * One turn of 2π per second; because the bars use the absolute sine, each bar's length repeats
     * twice per turn.
     */
    private val animator = ValueAnimator.ofFloat(0f, (2 * Math.PI).toFloat()).apply {
        duration = 1000
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            phase = it.animatedValue as Float
            invalidate()
        }
    }

    fun setPlayingStatus(isPlaying: Boolean) {
        if (playing == isPlaying) return
        playing = isPlaying
        if (isPlaying) animator.start() else animator.cancel()
        invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        setPlayingStatus(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Along = the direction the bars grow in; across = the direction they are laid out in.
        val along = (if (vertical) width else height).toFloat()
        val across = (if (vertical) height else width).toFloat()
        val slot = across / BARS
        paint.strokeWidth = slot / 2
        // Subtracting the stroke width leaves room for the two half-width round caps. Example:
        // horizontal, 40 wide and 100 tall gives slot 10, stroke 5, maxLength 95 and bar centers
        // at 5, 15, 25 and 35.
        val maxLength = along - paint.strokeWidth
        for (i in 0 until BARS) {
            // Bars are 0.8 rad apart in phase. While playing at phase 0, bar 0 is at 0.3, bar 1 at
            // 0.3 + 0.7·|sin 0.8| ≈ 0.80 and bar 2 at about 1.0.
            val level = if (playing) MIN_LEVEL + (1 - MIN_LEVEL) * abs(sin(phase + i * 0.8f)) else MIN_LEVEL
            val half = maxLength * level / 2
            val c = slot * (i + 0.5f)
            if (vertical) {
                canvas.drawLine(along / 2 - half, c, along / 2 + half, c, paint)
            } else {
                canvas.drawLine(c, along / 2 - half, c, along / 2 + half, paint)
            }
        }
    }

    private companion object {
        const val BARS = 4
        const val MIN_LEVEL = 0.3f
    }
}
