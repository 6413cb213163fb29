/*
 * Registers the device with the Xiaomi push service, but only on phones whose manufacturer is
 * Xiaomi, and passes each non-null token it is given to the Koin-held PushHelper under the channel
 * name "mi". Fetching and deleting a token do nothing in this helper.
 */
package com.bratelin.ai.huobanai.push.xiaomi

import android.content.Context
import android.os.Build
import com.bratelin.ai.huobanai.push.KoinInitProviderKt
import com.bratelin.ai.huobanai.push.PushHelper
import com.bratelin.ai.huobanai.push.PushHelperInterface
import com.bratelin.ai.huobanai.utils.DDLog
import com.xiaomi.mipush.sdk.MiPushClient
import java.util.Locale
import org.koin.core.context.GlobalContext

class MiPushHelper:PushHelperInterface {

    override fun onNewPushToken(pushToken: String?) {
        val pushHelper = GlobalContext.get().get<PushHelper>()
        if (pushToken != null) {
            pushHelper.onNewPushToken("mi", pushToken)
        }
    }

    override fun init(context: Context) {
        // Lowercasing with Locale.ROOT keeps the match stable under locales such as Turkish, where
        // default-locale lowercasing would turn "XIAOMI" into a dotless-i form.
        val manufacturer: String = Build.MANUFACTURER.lowercase(Locale.ROOT)
        if (manufacturer == "xiaomi") {
            DDLog.i("MiPush", "[MI Push] init")
            MiPushClient.registerPush(context, KoinInitProviderKt.MI_PUSH_ID, KoinInitProviderKt.MI_PUSH_KEY)
        }

    }

    override fun getToken(context: Context) {

    }

    override fun deleteToken(context: Context) {

    }
}
