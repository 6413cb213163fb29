/*
 * Holds only a private log tag string and nothing else.
 */
package com.bratelin.ai.huobanai.push.hms;

public final class HmsHelperKt {
    private static final String TAG = "HmsPush";
}
