/*
 * Converts between px and dp with the system display metrics; the Int forms truncate, and the
 * Float forms keep the fraction.
 */
package com.bratelin.ai.huobanai.ext

import android.content.res.Resources
import android.util.TypedValue

/**
 * Uses the system display density, not a Context's; casts truncate, so 100 px at density 2.75
 * gives 36.
 */
val Int.pxToDp: Int
    get() = (this / Resources.getSystem().displayMetrics.density).toInt()

val Float.pxToDp: Float
    get() = this / Resources.getSystem().displayMetrics.density

/**
 * Example: 10 dp at density 2.75 is 27.5, truncated to 27.
 */
val Int.dpToPx: Int
    get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), Resources.getSystem().displayMetrics).toInt()

val Float.dpToPx: Float
    get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics)
