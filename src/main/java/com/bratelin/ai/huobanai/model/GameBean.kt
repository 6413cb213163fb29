/*
 * Holds one game entry parsed by Gson, with each JSON key mapped to a camel-case property through
 * @SerializedName, so renaming a property leaves the wire format unchanged.
 */
package com.bratelin.ai.huobanai.model

import com.google.gson.annotations.SerializedName

data class GameBean(
    @SerializedName("id")
    val id: Int? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("game_icon_img")
    val gameIconImg: String? = null,

    @SerializedName("start_uri")
    val startUri: List<String>? = null,

    @SerializedName("package_names")
    val packageNames: List<String>? = null,

    @SerializedName("feature_support")
    val featureSupport: List<String>? = null,

    @SerializedName("if_support_cv")
    val isSupportCV: Boolean? = null,

    @SerializedName("if_support_start")
    val isSupportStart: Boolean = false,

    @SerializedName("keyframe_name")
    val keyframeName: String? = null,

    @SerializedName("market_schema")
    val marketSchema: String? = null,

    @SerializedName("official_download_url")
    val officialDownloadUrl: String? = null,

    @SerializedName("label_desc")
    val labelDesc: String? = null,

    @SerializedName("banner_seq")
    val bannerSeq: Int? = null,

    @SerializedName("banner_status")
    val bannerStatus: Int? = null,

    @SerializedName("horizontal_img")
    val horizontalImg: String? = null,

    @SerializedName("det_fps")
    val defaultFps: Int? = null,

    @SerializedName("enable_watchdog")
    val enableWatchdog: Boolean? = null,

    // ------- 自定义字段 ------
    var isInstall: Boolean = false,

    var validUri: String? = null,

    var buttonTitle: String? = null
)
