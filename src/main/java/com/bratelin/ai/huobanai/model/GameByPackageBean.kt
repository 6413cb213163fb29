/*
 * Wraps a parsed game record, exposing nullable fields through getters with fallbacks and using an
 * attached AppInfo when the record has no name.
 */
package com.bratelin.ai.huobanai.model

import com.google.gson.annotations.SerializedName
import com.bratelin.ai.huobanai.utils.AppInfo

data class GameByPackageBean(
    val id: Int?,
    val name: String?,
    @SerializedName("name_lan")
    val nameLan: NameLan?,
    @SerializedName("keyframe_name")
    private val keyframeName: String?,
    @SerializedName("enable_watchdog")
    private val enableWatchdog: Boolean?,

    var appInfo: AppInfo? = null
) {

    val enableWatchDog: Boolean
        get() = enableWatchdog ?: false

    fun getKeyframeName(): String {
        // A missing or empty keyframe name falls back to FakeGame.
        return if (keyframeName.isNullOrEmpty()) "FakeGame" else keyframeName
    }

    // 回退获取名字
    fun getNameWithFallback(): String {
        return if (name.isNullOrEmpty()) {
            // 判断内建游戏列表和手动添加游戏的标题显示
            appInfo?.appName ?: ""
        } else {
            name
        }
    }

    /**
     * An entry with no name counts as an external app, the same case in which getNameWithFallback
     * uses appInfo.
     */
    fun getType(): String {
        return if (name.isNullOrEmpty()) "externalApp" else "game"
    }
}
