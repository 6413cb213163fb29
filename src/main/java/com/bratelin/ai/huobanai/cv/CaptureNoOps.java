package com.bratelin.ai.huobanai.cv;

public abstract class CaptureNoOps {

    /**
     * The body is empty, so calling this never has any effect.
     */
    public static void noOp() {

    }
}
