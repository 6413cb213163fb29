// Stand-in for the Volcengine IM SDK's conversation read receipt (type only; the stand-in sends none).
package com.bytedance.im.core.api.model;

/**
 * This stub has no fields or getters; the SDK's receipt reports the conversation's read position.
 */
public class BIMReadReceipt {
}
