/*
 * Registers with HeyTap push using the app key and secret constants, but only where isSupportPush
 * is true. Unlike the other helpers, this one gets the token from its own register callback.
 * onRegister reads the current registration ID and hands it to onNewPushToken, which forwards it
 * to PushHelper as "oppo". deleteToken calls unRegister without a callback of its own.
 */
package com.bratelin.ai.huobanai.push.oppo

import android.content.Context
import com.heytap.msp.push.HeytapPushManager
import com.heytap.msp.push.callback.ICallBackResultService
import com.bratelin.ai.huobanai.push.KoinInitProviderKt
import com.bratelin.ai.huobanai.push.PushHelper
import com.bratelin.ai.huobanai.push.PushHelperInterface
import com.bratelin.ai.huobanai.utils.TraceApi
import org.koin.core.context.GlobalContext

class OppoPushHelper: PushHelperInterface {
    override fun deleteToken(context: Context) {
        HeytapPushManager.unRegister()
    }

    override fun getToken(context: Context) {
        HeytapPushManager.register(context, KoinInitProviderKt.OPPO_PUSH_KEY, KoinInitProviderKt.OPPO_PUSH_SECRET,
            object : ICallBackResultService {
                override fun onRegister(code: Int, registerId: String?, packageName: String?, miniPackageName: String?) {
                    // On a nonzero code the SDK is first asked for the registration again. The ID
                    // is then read whatever the code, and the registerId argument is not used.
                    if (code != 0) {
                        HeytapPushManager.getRegister()
                    }
                    val token = HeytapPushManager.getRegisterID()
                    // A null ID is dropped inside onNewPushToken, so a failed registration
                    // produces no forwarded token.
                    onNewPushToken(token)
                }

                override fun onUnRegister(code: Int, packageName: String?, miniPackageName: String?) {
                    // The SDK code is traced as it is, with no mapping to 200.
                    TraceApi.pushUnRegister(context, "oppo", code)
                }

                // The push-time and status callbacks are required by the interface but do nothing
                // here.
                override fun onSetPushTime(code: Int, message: String?) {
                }

                override fun onGetPushStatus(code: Int, status: Int) {
                }

                override fun onGetNotificationStatus(code: Int, status: Int) {
                }

                override fun onError(code: Int, message: String?, packageName: String?, miniPackageName: String?) {
                    // 错误回调处理
                    TraceApi.onError(context, code, message ?: "", "oppo")
                }
            })
    }

    override fun init(context: Context) {
        if (HeytapPushManager.isSupportPush(context)) {
            // The init event is traced before the SDK is initialised, so it is recorded even if
            // the later steps fail.
            TraceApi.pushInit(context, "oppo")
            HeytapPushManager.init(context, true)
            getToken(context)
        }
    }

    override fun onNewPushToken(token: String?) {
        val pushHelper = GlobalContext.get().get<PushHelper>()
        token?.let {
            pushHelper.onNewPushToken("oppo" , it)
        }
    }
}
