/*
 * Lists integer window state codes: idle 0, listening 1, thinking 2, saying 3, singing 6; it
 * cannot be instantiated.
 */
package com.bratelin.ai.huobanai.window;

public final class CyberState {
    public static final int idle = 0;
    public static final int listening = 1;
    public static final int saying = 3;
    public static final int singing = 6;
    public static final int thinking = 2;

    private CyberState() {
    }
}
