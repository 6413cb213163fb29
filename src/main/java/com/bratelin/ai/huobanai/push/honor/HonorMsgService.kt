/*
 * Receives Honor push callbacks. Data messages are only logged, and each non-null new token is
 * routed through the Koin scope to the PushHelperInterface bound under HONOR_PUSH_HELPER_NAME.
 */
package com.bratelin.ai.huobanai.push.honor

import com.hihonor.push.sdk.HonorMessageService
import com.hihonor.push.sdk.HonorPushDataMsg
import com.bratelin.ai.huobanai.push.KoinInitProviderKt
import com.bratelin.ai.huobanai.push.PushHelperInterface
import com.bratelin.ai.huobanai.utils.DDLog
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.qualifier.named

class HonorMsgService : HonorMessageService() {
    override fun onMessageReceived(msg: HonorPushDataMsg?) {
        DDLog.d("HonorPush", "[Honor Push] receive msg is $msg")
    }

    @OptIn(KoinInternalApi::class)
    override fun onNewToken(token: String?) {
        token?.let {
            getKoinScope().get<PushHelperInterface>(named(KoinInitProviderKt.HONOR_PUSH_HELPER_NAME)).onNewPushToken(it)
        }
    }
}
