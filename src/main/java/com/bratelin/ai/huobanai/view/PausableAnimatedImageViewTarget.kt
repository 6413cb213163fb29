/*
 * Keeps the last drawable Glide delivers so that pause and resume can stop or start it when it is
 * Animatable; both ignore any other drawable.
 */
package com.bratelin.ai.huobanai.view

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget

/**
 * A Glide target for possibly animated drawables whose animation can be paused and resumed.
 */
class PausableAnimatedImageViewTarget(view: ImageView) : ImageViewTarget<Drawable>(view) {

    private var resource: Drawable? = null

    override fun setResource(resource: Drawable?) {
        this.resource = resource
        view.setImageDrawable(resource)
    }

    fun pauseAnimation() {
        (resource as? Animatable)?.stop()
    }

    /**
     * Starts only a stopped animation and leaves a running one untouched.
     */
    fun resumeAnimation() {
        (resource as? Animatable)?.takeIf { !it.isRunning }?.start()
    }

    /** Stops the animation and cancels or releases the load, clearing the image. */
    fun stopAndClear() {
        // Pauses first, while the target still holds the drawable.
        pauseAnimation()
        Glide.with(view.context).clear(this)
    }
}
