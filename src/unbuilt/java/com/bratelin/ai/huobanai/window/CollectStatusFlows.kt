/*
 * Keeps the game window's status area in step with three shared state flows by combining them and
 * skipping repeated triples. On each new triple it sets the status text background and shows
 * either the status image or the audio wave view. It shares lastStatusDrawableId and
 * statusImgTarget with GameWindow, so a drawable id that comes back resumes the animation it
 * already has.
 */
package com.bratelin.ai.huobanai.window

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bratelin.ai.huobanai.DouDouApp
import com.bratelin.ai.huobanai.R
import com.bratelin.ai.huobanai.ext.gone
import com.bratelin.ai.huobanai.ext.visible
import com.bratelin.ai.huobanai.view.PausableAnimatedImageViewTarget
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * 合并状态流
 */
suspend  fun GameWindow.collectStatusFlows(views: GameWindow.GameWindowViews) {
    combine(
            WindowDataStateManager.cyberStateFlow,
            WindowDataStateManager.statusDrawableFlow,
            WindowDataStateManager.micOpenFlow,
    ) { cyberState, imgResInt, isMicOpen ->
        Triple(cyberState, imgResInt, isMicOpen)
    }.distinctUntilChanged().collect { (cyberState, imgResInt, isMicOpen)->
        if (isMicOpen == false){
            // A false mic flag skips the whole update and leaves the views as they were; a null
            // flag still updates them.
            return@collect
        }
        // Only saying and singing get the red background; every other state clears it.
        if (cyberState == CyberState.saying || cyberState == CyberState.singing) {
            views.statusText?.setBackgroundResource(R.drawable.bg_red)
        }else {
            views.statusText?.background = null
        }
        // With no image id the image is hidden and its animation paused, and the wave shows only
        // while saying.
        if (imgResInt == null){
            views.statusImg?.let { gone(it) }
            statusImgTarget?.pauseAnimation()
            if (cyberState == CyberState.saying){
                views.audioWaveGameView?.let { visible(it) }
                views.audioWaveGameView?.setPlayingStatus(true)
            }else{
                views.audioWaveGameView?.let { gone(it) }
                views.audioWaveGameView?.setPlayingStatus(false)
            }
        }else {
            if (cyberState != CyberState.saying){
                views.statusImg?.let { visible(it) }
                views.audioWaveGameView?.let { gone(it) }
                views.audioWaveGameView?.setPlayingStatus(false)
                // A drawable is loaded only when its id changes; a repeated id resumes its
                // current animation, which a null id paused.
                if (imgResInt != lastStatusDrawableId) {
                    lastStatusDrawableId = imgResInt
                    views.statusImg?.run {
                        // Each load gets a new target, so later pause and resume calls reach the
                        // drawable just requested.
                        statusImgTarget = PausableAnimatedImageViewTarget(this)
                        Glide.with(DouDouApp.application!!)
                                .asDrawable()
                                .load(imgResInt)
                                .diskCacheStrategy(DiskCacheStrategy.DATA)
                                .into(statusImgTarget!!)
                    }
                } else {
                    statusImgTarget?.resumeAnimation()
                }
            }else {
                // While saying, the wave takes the image's place even when an id is set, and the
                // image animation is not paused here.
                views.statusImg?.let { gone(it) }
                views.audioWaveGameView?.let { visible(it) }
                views.audioWaveGameView?.setPlayingStatus(true)
            }
        }
    }
}
