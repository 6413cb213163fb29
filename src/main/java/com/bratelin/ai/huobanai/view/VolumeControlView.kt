/*
 * A touch-driven level bar. onTouchEvent turns the finger's y into 0..100, stores it through
 * setVolume and notifies the single listener only when the value differs; onDraw paints the full
 * track and then the filled part from the stored volume.
 */
package com.bratelin.ai.huobanai.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A vertical 0..100 slider, 0 at the bottom: a press or drag sets the volume from the finger's y
 * and reports each change; [setVolume] only moves the slider.
 */
class VolumeControlView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface OnVolumeChangeListener {
        fun onVolumeChanged(volume: Int)
    }

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0x4DFFFFFF
        strokeCap = Paint.Cap.ROUND
    }
    private val levelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeCap = Paint.Cap.ROUND
    }
    private var volume = 0
    private var listener: OnVolumeChangeListener? = null

    fun setVolume(volume: Int) {
        this.volume = volume.coerceIn(0, 100)
        invalidate()
    }

    fun setOnVolumeChangeListener(listener: OnVolumeChangeListener) {
        this.listener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The track runs between the two cap centers, width/2 in from each end, so its length is
        // height − width; a view no taller than it is wide ignores touches.
        val usable = height - width
        if (event.actionMasked != MotionEvent.ACTION_CANCEL && usable > 0) {
            // Example: height 220, width 20 and y 110 give (220 − 10 − 110)·100/200 = 50. Above
            // the top cap center the value clamps to 100, below the bottom one to 0.
            val newVolume = ((height - width / 2f - event.y) * 100 / usable).toInt().coerceIn(0, 100)
            if (newVolume != volume) {
                setVolume(newVolume)
                listener?.onVolumeChanged(newVolume)
            }
        }
        // Always consumed, so the moves after a press keep arriving.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The round caps take half the width at each end, so the bar stays inside the view.
        val cap = width / 2f
        trackPaint.strokeWidth = width.toFloat()
        levelPaint.strokeWidth = width.toFloat()
        val bottom = height - cap
        canvas.drawLine(cap, bottom, cap, cap, trackPaint)
        if (volume > 0) canvas.drawLine(cap, bottom, cap, bottom - (bottom - cap) * volume / 100, levelPaint)
    }
}
