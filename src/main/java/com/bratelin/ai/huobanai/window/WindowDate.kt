package com.bratelin.ai.huobanai.window

import com.bratelin.ai.huobanai.R
import com.bratelin.ai.huobanai.ext.getLocalizedString

data class WindowDate(
    val defaultImg:String?,
    val cyberState:Int?,
    val cyberStateString:String?,
    val micOpen:Boolean?,
    val cvOpen:Boolean?,
    val defaultAnimation:String?,
    val speakingAnimation:String?,
    val listeningAnimation:String?,
    val fromPage:String?){
    /**
     * State 1 listens, 0 and 2 idle, 3 and 6 speak; a missing animation or any other state, null
     * included, falls back to defaultImg.
     */
    fun getCurrentAnimation():String?{
        return when(cyberState){
            1->listeningAnimation?:defaultImg
            0,2->defaultAnimation?:defaultImg
            3,6->speakingAnimation?:defaultImg
            else->defaultImg
        }
    }
    fun getStatus():Int?{
        // Only an explicit false hides the status; a null micOpen counts as open.
        return if (micOpen==false){
            null
        }else{
            when(cyberState){
                1->R.drawable.listening
                2->R.drawable.clouds
                6->R.drawable.singing
                else ->null
            }
        }
    }

    fun getStatusText():String?{
        return getStatusTextResId()?.let { getLocalizedString(it) }
    }

    fun getStatusTextResId() : Int?{
        return if (micOpen==false){
            null
        }else {
            when (cyberState) {
                // State 0 has text but no icon in getStatus.
                0 -> R.string.insufficient_duration
                1 -> R.string.listening
                2 -> R.string.thinking
                6 -> R.string.interrupt_singing
                3 -> R.string.interrupt_reply
                else -> null
            }
        }
    }
}
