/*
 * Fetches the five vendor helpers from Koin by name and initializes each with the given context. A
 * new token is forwarded to Flutter together with its vendor.
 */
package com.bratelin.ai.huobanai.push

import android.content.Context
import com.bratelin.ai.huobanai.utils.FlutterCommunicationManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.qualifier.named

/**
 * Starts every vendor helper (each one registers only on its own vendor's devices) and hands the
 * token that comes back to Dart as "push-token".
 */
class PushHelper : KoinComponent {
    fun init(context: Context) {
        // Every lookup fails unless Koin has started with all five names, so KoinInitProvider must
        // have run first.
        listOf(
            KoinInitProviderKt.MI_PUSH_HELPER_NAME,
            KoinInitProviderKt.VIVO_PUSH_HELPER_NAME,
            KoinInitProviderKt.HW_PUSH_HELPER_NAME,
            KoinInitProviderKt.HONOR_PUSH_HELPER_NAME,
            KoinInitProviderKt.OPPO_PUSH_HELPER_NAME
        ).forEach { get<PushHelperInterface>(named(it)).init(context) }
    }

    fun onNewPushToken(vendor: String, token: String) {
        FlutterCommunicationManager.sendMessageToFlutter("push-token", mapOf("vendor" to vendor, "token" to token))
    }
}
