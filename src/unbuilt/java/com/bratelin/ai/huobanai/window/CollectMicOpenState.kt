/*
 * Mirrors WindowDataStateManager.micOpenFlow onto the mic icon, the mute prompt and statusLayout
 * until the flow completes or the coroutine is cancelled.
 */
package com.bratelin.ai.huobanai.window

import com.bratelin.ai.huobanai.R
import com.bratelin.ai.huobanai.ext.getLocalizedString
import com.bratelin.ai.huobanai.ext.gone
import com.bratelin.ai.huobanai.ext.visible

/**
 * 收集麦克风状态
 */
suspend fun collectMicOpenState(views: GameWindow.GameWindowViews) {
        // Only an explicit false counts as muted. Null shows the unmuted state and makes
        // statusLayout visible.
        WindowDataStateManager.micOpenFlow.collect { micOpen  ->
            if (micOpen == false){
                views.micImg?.setImageResource(R.drawable.icon_rtc_handset_off_float)
                // The text names the action a tap would take, not the current state.
                views.micText?.text = getLocalizedString(R.string.tap_to_unmute)
                // While muted, collectStatusFlows skips its updates, so hiding statusLayout here
                // is what clears the stale status display.
                views.statusLayout?.let { gone(it) }
            }else{
                views.statusLayout?.let { visible(it) }
                views.micImg?.setImageResource(R.drawable.icon_rtc_handset_on_float)
                views.micText?.text = getLocalizedString(R.string.tap_to_mute)
            }
        }
}
