/*
 * View extensions for visibility, uniform scale and outline clipping. visible, invisible and gone
 * assign only when the state differs. setRoundCut and viewCircle both install a
 * ViewOutlineProvider and turn on clipToOutline. viewCircle waits until the view has a size and
 * uses a view tag so its layout listener is registered only once.
 */
package com.bratelin.ai.huobanai.ext

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

fun View.visible() {
    if (visibility == View.VISIBLE) return
    visibility = View.VISIBLE
}
fun View.invisible() {
    if (visibility == View.INVISIBLE) return
    visibility = View.INVISIBLE
}

fun View.gone() {
    if (visibility == View.GONE) return
    visibility = View.GONE
}

/**
 * 设置圆角
 */
fun View.setRoundCut(radius: Float, height: Int? = null) {
    try {
        // Replaces any outline provider already set, including one from viewCircle, and the
        // reverse also holds.
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View?, outline: Outline?) {
                view ?: return
                // Without a given height the view's height when the outline is asked for is used.
                outline?.setRoundRect(0, 0, view.width, height ?: view.height, radius)
            }
        }
        // Clipping follows the outline, so the background and children outside the rounded rect
        // are cut off.
        clipToOutline = true
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
/**
 * Both axes use the same factor around the view's pivot, which is the centre unless changed.
 */
fun View.scale(scale: Float){
    scaleX = scale
    scaleY = scale
}

/**
 * 将 View 裁剪为圆形（使用 ViewOutlineProvider）。
 * 当 View 尚未测量（宽高为 0）时，会挂一个 OnLayoutChangeListener，布局完成后自动应用。
 */
fun View.viewCircle() {
    // A zero width or height means the view has no size yet, so the outline is deferred to the
    // next layout that gives it one.
    if (this.width == 0 || this.height == 0) {
        // The tag stops repeated calls before layout from stacking duplicate listeners.
        if (this.getTag(TAG_KEY_VIEW_CIRCLE_PENDING) == true) return
        this.setTag(TAG_KEY_VIEW_CIRCLE_PENDING, true)
        this.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Layouts that still report a zero size leave the listener waiting for the next
                // one.
                if (v.width > 0 && v.height > 0) {
                    // The listener stays until the view has a size, then clears the tag so a later
                    // call can apply again.
                    v.removeOnLayoutChangeListener(this)
                    v.setTag(TAG_KEY_VIEW_CIRCLE_PENDING, null)
                    applyCircleOutline(v)
                }
            }
        })
        return
    }
    // A sized view gets the outline at once.
    applyCircleOutline(this)
}

/**
 * setTag throws unless the key's top byte is at least 0x02; 0x5A passes.
 */
private const val TAG_KEY_VIEW_CIRCLE_PENDING = 0x5A17C11C

private fun applyCircleOutline(view: View) {
    view.clipToOutline = true
    view.outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(v: View, outline: Outline) {
            // The outline stays empty while either side is zero.
            if (v.width > 0 && v.height > 0) {
                // The oval follows the current size, so a 100x60 view becomes an ellipse, not a
                // circle.
                outline.setOval(0, 0, v.width, v.height)
            }
        }
    }
}
