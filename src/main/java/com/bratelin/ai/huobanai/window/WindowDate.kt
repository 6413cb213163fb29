/*
 * Holds the floating window's display inputs and maps its cyber state to an animation, a status
 * drawable and a status string resource. getStatusText goes through getStatusTextResId, and both
 * status lookups return null when micOpen is false, while a null micOpen still maps by state.
 */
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
     * Falls back to defaultImg when the state's own animation is null or when no case matches,
     * which includes a null cyberState.
     */
    fun getCurrentAnimation():String?{
        return when(cyberState){
            CyberState.listening->listeningAnimation?:defaultImg
            CyberState.idle,CyberState.thinking->defaultAnimation?:defaultImg
            CyberState.saying,CyberState.singing->speakingAnimation?:defaultImg
            else->defaultImg
        }
    }
    /**
     * idle and saying get no drawable here but do get text in getStatusTextResId, so text can
     * appear without an icon.
     */
    fun getStatus():Int?{
        return if (micOpen==false){
            null
        }else{
            when(cyberState){
                CyberState.listening->R.drawable.listening
                CyberState.thinking->R.drawable.clouds
                CyberState.singing->R.drawable.singing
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
                CyberState.idle -> R.string.insufficient_duration
                CyberState.listening -> R.string.listening
                CyberState.thinking -> R.string.thinking
                CyberState.singing -> R.string.interrupt_singing
                CyberState.saying -> R.string.interrupt_reply
                else -> null
            }
        }
    }
}
