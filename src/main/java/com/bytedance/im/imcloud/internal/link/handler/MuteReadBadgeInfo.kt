/*
 * Holds a type code and a read badge count that Gson maps from JSON; both default to 0 when
 * absent.
 */
package com.bytedance.im.imcloud.internal.link.handler

import com.google.gson.annotations.SerializedName

public data class MuteReadBadgeInfo(
    @SerializedName("type")
    public var type: Int = 0,
    @SerializedName("read_badge_count")
    public var readBadgeCount: Int = 0,
)
