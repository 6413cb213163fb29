package com.bratelin.ai.huobanai.view

import android.content.Context
import android.util.AttributeSet

/**
 * The wave of [AudioWaveView] turned on its side: bars stacked top to bottom, growing sideways.
 */
class VerticalAudioWaveView(context: Context, attrs: AttributeSet?) : AudioWaveView(context, attrs, true)
