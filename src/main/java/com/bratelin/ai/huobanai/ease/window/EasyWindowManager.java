/*
 * Holds a static list of every EasyWindow from construction to recycle, for lookup by tag and for
 * cancelling or recycling all at once. Bulk operations iterate a copy because recycle removes
 * windows from the list.
 */
package com.bratelin.ai.huobanai.ease.window;

import java.util.ArrayList;
import java.util.List;

/**
 * Every EasyWindow from creation until recycle.
 */
public final class EasyWindowManager {

    private static final List<EasyWindow<?>> sWindows = new ArrayList<>();

    private EasyWindowManager() {}

    static void add(EasyWindow<?> window) {
        sWindows.add(window);
    }

    static void remove(EasyWindow<?> window) {
        sWindows.remove(window);
    }

    public static EasyWindow<?> findWindowInstanceByTag(String tag) {
        for (EasyWindow<?> window : sWindows) {
            // Returns the first match in creation order; tag must not be null, and windows without
            // a tag never match.
            if (tag.equals(window.getWindowTag())) return window;
        }
        return null;
    }

    /** A copy, so callers may cancel or recycle while iterating. */
    public static List<EasyWindow<?>> getAllWindowInstance() {
        return new ArrayList<>(sWindows);
    }

    public static void cancelAllWindow() {
        for (EasyWindow<?> window : getAllWindowInstance()) {
            window.cancel();
        }
    }

    public static void recycleAllWindow() {
        for (EasyWindow<?> window : getAllWindowInstance()) {
            window.recycle();
        }
    }
}
