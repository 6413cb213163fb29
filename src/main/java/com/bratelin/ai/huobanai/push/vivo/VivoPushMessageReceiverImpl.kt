/*
 * Receives vivo push callbacks. Foreground messages and notification clicks are only logged. Each
 * non-null registration ID the SDK delivers goes through the global Koin container to the
 * PushHelperInterface bound under VIVO_PUSH_HELPER_NAME, which is the only token path for vivo
 * here.
 */
package com.bratelin.ai.huobanai.push.vivo

import android.content.Context
import com.bratelin.ai.huobanai.push.KoinInitProviderKt
import com.bratelin.ai.huobanai.push.PushHelperInterface
import com.bratelin.ai.huobanai.utils.DDLog
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named

class VivoPushMessageReceiverImpl: OpenClientPushMessageReceiver() {
    override fun onForegroundMessageArrived(message: UPSNotificationMessage?) {
        DDLog.d("VivoPush", "[Vivo Push] onForegroundMessageArrived: $message")
    }

    override fun onNotificationMessageClicked(context: Context?, message: UPSNotificationMessage?) {
        DDLog.d("VivoPush", "[Vivo Push] onNotificationMessageClicked: $message")
    }

    override fun onReceiveRegId(context: Context?, regId: String?) {
        regId?.let {
            // The lookup uses GlobalContext, so Koin must be started before the receiver fires. A
            // null regId skips the lookup entirely.
            GlobalContext.get().get<PushHelperInterface>(named(KoinInitProviderKt.VIVO_PUSH_HELPER_NAME)).onNewPushToken(it)
        }
    }
}
