/*
 * Holds two integer codes for game item kinds, 0 and 1, with one shared instance.
 */
package com.bratelin.ai.huobanai.model;

public final class GameItemType {
    public static final GameItemType INSTANCE = new GameItemType();
    public static final int RECOMMEND = 1;
    public static final int STRATEGY = 0;

    private GameItemType() {
    }
}
