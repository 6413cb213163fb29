package com.bratelin.ai.huobanai.window.touch;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Only the two top corners act as anchors; $ENTRIES is built once from values().
 */
public enum ResizeAnchor {
    TOP_LEFT,
    TOP_RIGHT;

    private static final EnumEntries<ResizeAnchor> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ResizeAnchor> getEntries() {
        return $ENTRIES;
    }
}
