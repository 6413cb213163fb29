/*
 * Keeps the screen-sharing label, the status icon and the visibility of cvImg in step with
 * WindowDataStateManager.cvOpenFlow, and suspends until that flow ends.
 */
package com.bratelin.ai.huobanai.window

import com.bratelin.ai.huobanai.R
import com.bratelin.ai.huobanai.ext.getLocalizedString
import com.bratelin.ai.huobanai.ext.gone
import com.bratelin.ai.huobanai.ext.visible

/**
 * 收集屏幕共享状态
 */
suspend fun collectCvOpenState(views: GameWindow.GameWindowViews) {
     // Each emission sets the label outright, so it reflects only the newest value, whether true,
     // false or null.
     WindowDataStateManager.cvOpenFlow
         .collect { cvOpen ->
             views.cvText?.text = if (cvOpen == true) getLocalizedString(R.string.sharing_in_progress) else getLocalizedString(R.string.share_screen)
             // cvStatusImg is updated only when cvImg exists. A null value counts as not sharing.
             views.cvImg?.let { cvImg ->
                 if (cvOpen == true){
                     views.cvStatusImg?.setImageResource(R.drawable.ic_phone)
                     visible(cvImg)
                 }else{
                     views.cvStatusImg?.setImageResource(R.drawable.ic_not_phone)
                     gone(cvImg)
                 }
             }
         }
}
