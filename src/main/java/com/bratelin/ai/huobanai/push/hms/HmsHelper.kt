/*
 * Registers a Huawei-made device with HMS push, fetching or deleting its token on a background
 * thread and reporting each outcome through TraceApi. init is the entry point: it returns early on
 * other manufacturers, turns on HMS auto-init and then asks for a token. The getToken result is
 * not kept here. Tokens reach onNewPushToken only through HuaWeiMessageService.onNewToken, which
 * passes them on to the shared PushHelper under the label "hms", not the "huawei" label used in
 * traces.
 */
package com.bratelin.ai.huobanai.push.hms

import android.content.Context
import android.os.Build
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.common.ApiException
import com.huawei.hms.push.HmsMessaging
import com.bratelin.ai.huobanai.push.KoinInitProviderKt
import com.bratelin.ai.huobanai.push.PushHelper
import com.bratelin.ai.huobanai.push.PushHelperInterface
import com.bratelin.ai.huobanai.utils.DDLog
import com.bratelin.ai.huobanai.utils.TraceApi
import java.util.Locale
import org.koin.core.context.GlobalContext

class HmsHelper : PushHelperInterface {
    override fun deleteToken(context: Context) {
        // Each call starts a new thread, so the caller returns at once and the result shows up
        // only in TraceApi and the log.
        object : Thread() {
            override fun run() {
                try {
                    HmsInstanceId.getInstance(context).deleteToken(KoinInitProviderKt.HW_PUSH_ID, "HCM")
                    // Success is traced as 200 with an empty message. An ApiException is traced as
                    // -1 with its message text.
                    TraceApi.pushUnRegister(context, "huawei", 200, "")
                    DDLog.i("HmsPush", "token deleted successfully")
                } catch (e: ApiException) {
                    TraceApi.pushUnRegister(context, "huawei", -1, e.message.toString())
                    DDLog.e("HmsPush", "delete token failed: ${e.message}")
                }
            }
        }.start()
    }

    override fun getToken(context: Context) {
        object : Thread() {
            override fun run() {
                try {
                    HmsInstanceId.getInstance(context).getToken(KoinInitProviderKt.HW_PUSH_ID, "HCM")
                    TraceApi.pushRegister(context, "huawei", 200, "")
                } catch (e: ApiException) {
                    TraceApi.pushRegister(context, "huawei", -1, e.message.toString())
                }
            }
        }.start()
    }

    override fun init(context: Context) {
        val brand = Build.MANUFACTURER
        // Lowercasing with Locale.ROOT keeps the check independent of the device locale. A value
        // such as "HONOR" or "Xiaomi" returns before any SDK call.
        if (brand.lowercase(Locale.ROOT) != "huawei") return;
        DDLog.i("HmsPush", "[HW Push] init")

        HmsMessaging.getInstance(context).isAutoInitEnabled = true

        getToken(context)
    }

    override fun onNewPushToken(token: String?) {
        // PushHelper is looked up in the global Koin container on every call, so Koin must already
        // be started. A null token is ignored.
        val pushHelper = GlobalContext.get().get<PushHelper>()
        token?.let {
            pushHelper.onNewPushToken("hms" , it)
        }
    }

    private fun sendRegTokenToServer(token: String) {
        DDLog.i("HmsPush", "sending token to server.")
    }
}
