/*
 * Service that the HMS SDK calls with push messages and refreshed tokens. Messages go only to the
 * base class, and each non-null token goes to the PushHelperInterface bound in Koin under
 * HW_PUSH_HELPER_NAME.
 */
package com.bratelin.ai.huobanai.push.hms

import android.os.Bundle
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import com.bratelin.ai.huobanai.push.KoinInitProviderKt
import com.bratelin.ai.huobanai.push.PushHelperInterface
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.qualifier.named

class HuaWeiMessageService : HmsMessageService() {
    /**
     * Receiving the push message
     */
    override fun onMessageReceived(message: RemoteMessage?) {
        super.onMessageReceived(message)
    }

    @OptIn(KoinInternalApi::class)
    override fun onNewToken(token: String?, bundle: Bundle?) {
        token?.let {
            // The named lookup runs on every token, so a missing binding fails here at delivery
            // time and not at startup.
            getKoinScope().get<PushHelperInterface>(named(KoinInitProviderKt.HW_PUSH_HELPER_NAME)).onNewPushToken(it)
        }
    }
}
