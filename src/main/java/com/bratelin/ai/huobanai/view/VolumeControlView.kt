package com.bratelin.ai.huobanai.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A horizontal 0..100 slider: a press or drag sets the volume from the finger's x and reports
 * each change; [setVolume] only moves the slider.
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
        val usable = width - height
        if (event.actionMasked != MotionEvent.ACTION_CANCEL && usable > 0) {
            val newVolume = ((event.x - height / 2f) * 100 / usable).toInt().coerceIn(0, 100)
            if (newVolume != volume) {
                setVolume(newVolume)
                listener?.onVolumeChanged(newVolume)
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The round caps take half the height at each end, so the bar stays inside the view.
        val cap = height / 2f
        trackPaint.strokeWidth = height.toFloat()
        levelPaint.strokeWidth = height.toFloat()
        val end = width - cap
        canvas.drawLine(cap, cap, end, cap, trackPaint)
        if (volume > 0) canvas.drawLine(cap, cap, cap + (end - cap) * volume / 100, cap, levelPaint)
    }
}
