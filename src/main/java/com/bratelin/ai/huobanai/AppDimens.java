package com.bratelin.ai.huobanai;

/**
 * This class has no members, and being abstract it cannot be instantiated.
 */
public abstract class AppDimens {
}
