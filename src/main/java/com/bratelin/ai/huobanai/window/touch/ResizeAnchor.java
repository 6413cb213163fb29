package com.bratelin.ai.huobanai.window.touch;

/**
 * Only the two top corners act as anchors.
 */
public enum ResizeAnchor {
    TOP_LEFT,
    TOP_RIGHT;
}
