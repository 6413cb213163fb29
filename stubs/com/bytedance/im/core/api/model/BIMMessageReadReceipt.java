// Stand-in for the Volcengine IM SDK's per-message read receipt (type only; the stand-in sends none).
package com.bytedance.im.core.api.model;

/**
 * This stub has no fields or getters; the SDK's receipt reports which messages were read.
 */
public class BIMMessageReadReceipt {
}
