/*
 * Defines string constants that name the push helpers for several device vendors, plus the push
 * IDs, keys and secret that some of those helpers are given.
 */
package com.bratelin.ai.huobanai.push;

public final class KoinInitProviderKt {
    public static final String HONOR_PUSH_HELPER_NAME = "honor";
    public static final String HW_PUSH_HELPER_NAME = "hms";
    public static final String HW_PUSH_ID = "YOUR_HW_PUSH_ID";
    public static final String MI_PUSH_HELPER_NAME = "mi";
    public static final String MI_PUSH_ID = "YOUR_MI_PUSH_ID";
    public static final String MI_PUSH_KEY = "YOUR_MI_PUSH_KEY";
    public static final String OPPO_PUSH_HELPER_NAME = "oppo";
    public static final String OPPO_PUSH_KEY = "YOUR_OPPO_PUSH_KEY";
    public static final String OPPO_PUSH_SECRET = "YOUR_OPPO_PUSH_SECRET";
    public static final String VIVO_PUSH_HELPER_NAME = "vivo";
}
