/*
 * Handles callbacks from the Xiaomi push SDK. A successful register result is traced and its token
 * is handed to the Koin-bound Mi helper, while a failed one is traced and logged with the SDK's
 * reason. A tapped notification is traced, opens MainActivity and later forwards the
 * notification's parameter to Flutter. Other command results are only logged, and arriving
 * messages are ignored.
 */
package com.bratelin.ai.huobanai.push.xiaomi

import android.content.Context
import android.content.Intent
import com.bratelin.ai.huobanai.MainActivity
import com.bratelin.ai.huobanai.push.KoinInitProviderKt
import com.bratelin.ai.huobanai.push.PushHelperInterface
import com.bratelin.ai.huobanai.utils.DDLog
import com.bratelin.ai.huobanai.utils.FlutterCommunicationManager
import com.bratelin.ai.huobanai.utils.TraceApi
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named

class XiaomiMessageReceiver : PushMessageReceiver() {
    override fun onReceiveRegisterResult(
        context: Context?,
        message: MiPushCommandMessage
    ) {
        // Process the register result here
        val command = message.command
        val arguments = message.commandArguments
        // The registration ID comes from the first command argument, and a null or empty list
        // leaves the token null, so the helper is never called.
        val token = if (arguments != null && arguments.isNotEmpty()) arguments[0] else null

        if ("register" == command) {
            // Result code 0 means success; any other code is traced as a failed register with code -1
            // and the SDK's reason.
            if (message.resultCode == 0L) {
                if (context != null) TraceApi.pushRegister(context, "xiaomi", 200, "");
                token?.let {
                    // The qualifier name picks the binding registered for Mi push among the
                    // PushHelperInterface implementations in Koin.
                    val pushHelper = GlobalContext.get().get<PushHelperInterface>(named(KoinInitProviderKt.MI_PUSH_HELPER_NAME))
                    pushHelper.onNewPushToken(token)
                }
            } else {
                if (context != null) TraceApi.pushRegister(context, "xiaomi", -1, message.reason);
                DDLog.e("MiPush", "[MI push] error : " + message.reason)
            }
        }
    }

    override fun onNotificationMessageClicked(context: Context?, message: MiPushMessage?) {
        // Runs on the main thread, so the activity start and the later Flutter message happen in
        // order without blocking this callback.
        CoroutineScope(Dispatchers.Main).launch {
            // A missing message, extras map or key gives an empty string, so both the trace and
            // the Flutter message still carry a url-args entry.
            val jumpUrl = message?.extra?.get("doudou_param") ?: ""
            if (context != null) {
                TraceApi.event3(
                    context,
                    "main-activity-open",
                    mapOf(
                        "enter-point" to "mi-push",
                        "by" to "push",
                        "url-args" to jumpUrl
                    )
                )
            }

            if (context != null) {
                // NEW_TASK is needed to start an activity from a non-activity context, and
                // CLEAR_TOP brings an existing MainActivity forward instead of stacking a new one.
                val intent = Intent(context, MainActivity::class.java).apply {
                    addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    )
                }
                context.startActivity(intent)
            }
            // The two-second pause separates the activity start from the Flutter message, so
            // changing it changes when Flutter sees the click relative to the activity coming up.
            delay(2000)
            FlutterCommunicationManager.sendMessageToFlutter(
                "notification-click",
                mapOf("url-args" to jumpUrl)
            )
        }
    }

    override fun onNotificationMessageArrived(
        context: Context?,
        message: MiPushMessage?
    ) {
    }

    /**
     * Logs the outcome of MiPush commands.
     */
    override fun onCommandResult(
        context: Context?,
        message: MiPushCommandMessage?
    ) {
        // Every field is read null-safely, so a null message matches no branch, and a non-zero
        // result code logs nothing.
        val command = message?.command
        val arguments = message?.commandArguments
        if ("register" == command) {
            if (message?.resultCode?.toInt() == 0) {
                DDLog.d("MiPush", "[MI push] reg-id is ${arguments?.get(0)}")
            }
        } else if ("set-alias" == command) {
            if (message?.resultCode?.toInt() == 0) {
                DDLog.d("MiPush", "[MI push] alias is ${arguments?.get(0)}")
            }
        } else if ("set-account" == command) {
            if (message?.resultCode?.toInt() == 0) {
                DDLog.d("MiPush", "[MI push] account is ${arguments?.get(0)}")
            }
        } else if ("subscribe-topic" == command) {
            if (message?.resultCode?.toInt() == 0) {
                DDLog.d("MiPush", "[MI push] topic is ${arguments?.get(0)}")
            }
        }
    }
}
